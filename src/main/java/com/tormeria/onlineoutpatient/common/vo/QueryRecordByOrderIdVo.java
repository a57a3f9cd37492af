/*
 * Consultation record found for one orderId: doctor and patient names, servType, admStatus,
 * receptionTime and endTime, record id, the patient's description and the medical opinion.
 */
package com.tormeria.onlineoutpatient.common.vo;

import lombok.Data;

import java.util.Date;

/** 按订单id查询的问诊记录 */
@Data
public class QueryRecordByOrderIdVo {
    private String orderId;
    private String admId;
    private String doctorName;
    private String patientName;
    private Integer servType;
    private Integer admStatus;
    private Date receptionTime;
    private Date endTime;
    private String medicalRecordId;
    private String description;
    private String medicalOpinion;
}
