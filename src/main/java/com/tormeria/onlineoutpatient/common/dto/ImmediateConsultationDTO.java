/*
 * Carries what placing an immediate consultation order needs: patient and doctor, organ, hospital
 * and department ids and names, servType, schedule, app and benefit details.
 */
package com.tormeria.onlineoutpatient.common.dto;

import lombok.Data;

/** 立即问诊下单请求 */
@Data
public class ImmediateConsultationDTO {
    private String patientId;
    private String doctorId;
    private String doctorName;
    private String organId;
    private String hospitalId;
    private String hospitalName;
    /**
     * deptId is a String here, but QuiryDoctorNetinquiryOrderDTO holds deptId as an Integer, so
     * values passed between them need converting.
     */
    private String deptId;
    private String deptName;
    private Integer servType;
    private String medicalRecordId;
    private String appCode;
    private String idcard;
    private String scheduleId;
    /**
     * scheduleDate is text rather than a Date, and nothing here checks its format.
     */
    private String scheduleDate;
    private String smallProgramSource;
    private String benefitPhone;
    private String activateOrderId;
}
