/*
 * MyBatis-Plus entity for the inquiry_admission table, holding one row per consultation. Each row
 * links an order, a patient, a doctor and a medical record, and carries timing fields for
 * scheduling, reception, pauses and the end of the session.
 */
package com.tormeria.onlineoutpatient.core.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.util.Date;

/** 就诊(问诊单) */
@Data
@TableName("inquiry_admission")
public class AdmissionEntity {

    /**
     * ID_WORKER_STR makes MyBatis-Plus fill a null xId on insert with a generated snowflake-style
     * id written as a string.
     */
    @TableId(type = IdType.ID_WORKER_STR)
    private String xId;
    private Date xCreateTime;
    private Date xUpdateTime;
    private Long xVersion;
    private String xRemark;
    private String orderId;
    private String organId;
    private String patientId;
    private String doctorId;
    private String doctorName;
    private Integer doctorType;
    private String medicalRecordId;
    private Integer servType;
    private Integer servTime;
    private Integer totalNum;
    private Integer currentNum;
    /** 就诊状态，见 AdmissionStatusEnum */
    private Integer status;
    /** 见 ConsultationStatusEnum */
    private Integer consultationStatus;
    private Integer extendTimes;
    private Date scheduleDate;
    private Date startTime;
    private Date endTime;
    private Date receptionTime;
    private Date convertWaitTime;
    private Long pauseTime;
    private String medicalOpinion;
    private String message;
    private String sign;
    private String packageId;
}
