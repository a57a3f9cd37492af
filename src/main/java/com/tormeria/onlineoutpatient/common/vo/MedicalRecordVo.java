/*
 * One consultation's medical record. It combines order and record ids, the doctor, hospital and
 * department, servType and status, the patient's description, illnessTime and tags, the medical
 * opinion, and creation, start and end times.
 */
package com.tormeria.onlineoutpatient.common.vo;

import lombok.Data;

import java.util.Date;

/** 问诊病历记录 */
@Data
public class MedicalRecordVo {
    private String admId;
    private String orderId;
    private String medicalRecordId;
    private String doctorId;
    private String doctorName;
    private String hospitalName;
    private String deptName;
    private Integer servType;
    private Integer status;
    private String description;
    private String illnessTime;
    private String tags;
    private String medicalOpinion;
    private Date createTime;
    private Date startTime;
    private Date endTime;
}
