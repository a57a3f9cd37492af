/*
 * Lombok view of one admission: order, patient, doctor and organ identifiers, service type and
 * status codes, linked medical record id, doctor's opinion, and start and end times.
 */
package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

import java.util.Date;

/** 问诊信息 */
@Data
public class AdmissionInfoVo {
    private String admId;
    private String orderId;
    private String patientId;
    private String patientName;
    private String doctorId;
    private String doctorName;
    private String organId;
    private Integer servType;
    private Integer status;
    private String medicalRecordId;
    private String medicalOpinion;
    private Date startTime;
    private Date endTime;
}
