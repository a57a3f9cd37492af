/*
 * Bundles admId, orderId, patient, doctor, organ, hospital, department and schedule fields for an
 * appointment notice, with Lombok-generated accessors.
 */
package com.tormeria.onlineoutpatient.common.dto;

import lombok.Data;

import java.util.Date;

/** 预约挂号通知参数 */
@Data
public class PreInformParams {
    private String admId;
    private String orderId;
    private String patientId;
    private String doctorId;
    private String doctorName;
    private String organId;
    private String hospitalName;
    private String deptName;
    private Integer servType;
    /**
     * scheduleDate is a Date, while the start and end times are separate Strings, so a full slot
     * is that date plus the two texts.
     */
    private Date scheduleDate;
    private String scheduleStartTime;
    private String scheduleEndTime;
    private String clinicCode;
    private String appointId;
}
