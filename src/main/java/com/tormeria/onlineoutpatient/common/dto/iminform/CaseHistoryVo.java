/*
 * Case history for one admission. It combines the patient's identity, gender and birth date text,
 * the patient's description, illnessTime and tags, visiteMsg, the doctor's medicalOpinion, and
 * hospital and department names.
 */
package com.tormeria.onlineoutpatient.common.dto.iminform;

import lombok.Data;

import java.util.Date;

/** 问诊病历信息 */
@Data
public class CaseHistoryVo {
    private String admId;
    private String patientId;
    private String patientName;
    /**
     * gender is an Integer here, while GetMedicalRecordDetailResVo keeps gender as a String.
     */
    private Integer gender;
    private String birthDates;
    private String medicalRecordId;
    private String description;
    private String illnessTime;
    private String tags;
    private String visiteMsg;
    private String medicalOpinion;
    private String doctorName;
    private String hospitalName;
    private String deptName;
    private Integer servType;
    private Date createTime;
}
