/*
 * Row of patient_medical_record holding a patient's record number, service type, illness
 * description and onset time, tags and visit message, keyed by a generated string xId.
 */
package com.tormeria.onlineoutpatient.core.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.util.Date;

/** 患者病历 */
@Data
@TableName("patient_medical_record")
public class PatientMedicalRecordEntity {

    @TableId(type = IdType.ID_WORKER_STR)
    private String xId;
    private Date xCreateTime;
    private Date xUpdateTime;
    private Long xVersion;
    private String xRemark;
    private String patientId;
    private String medicalRecordNo;
    private Integer servType;
    private String description;
    private String illnessTime;
    private String tags;
    private String visiteMsg;
}
