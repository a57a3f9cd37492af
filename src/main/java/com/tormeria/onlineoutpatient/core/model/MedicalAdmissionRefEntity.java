/*
 * Row of medical_admission_ref joining a medical record to a consultation under a uniqueId. It
 * also records the prescription status, a drugs string and the chosen pharmacy store, whose fields
 * mirror inquiry_drugstore.
 */
package com.tormeria.onlineoutpatient.core.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.util.Date;

/** 复诊病历与问诊关联 */
@Data
@TableName("medical_admission_ref")
public class MedicalAdmissionRefEntity {

    @TableId(type = IdType.ID_WORKER_STR)
    private String xId;
    private Date xCreateTime;
    private Date xUpdateTime;
    private Long xVersion;
    private String xRemark;
    private String uniqueId;
    private String medicalRecordId;
    private String admissionId;
    /** 开方状态，见 ZkPatPreOrderStatusEnum */
    private String preStatus;
    private String drugs;
    private String pharmaceuticalCompanyId;
    private String pharmaceuticalCompanyName;
    private String storeCode;
    private String storeName;
}
