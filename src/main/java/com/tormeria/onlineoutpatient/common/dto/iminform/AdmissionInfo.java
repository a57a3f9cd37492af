/*
 * Describes one admission for IM use: its admission and order ids, patient and doctor ids and
 * names, organ, servType, status, and start and end times.
 */
package com.tormeria.onlineoutpatient.common.dto.iminform;

import lombok.Data;

import java.util.Date;

/** IM问诊信息 */
@Data
public class AdmissionInfo {
    private String admId;
    private String orderId;
    private String patientId;
    private String patientName;
    private String doctorId;
    private String doctorName;
    private String organId;
    private Integer servType;
    private Integer status;
    private Date startTime;
    private Date endTime;
}
