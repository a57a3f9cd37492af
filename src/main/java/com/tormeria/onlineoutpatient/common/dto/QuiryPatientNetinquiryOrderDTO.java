/*
 * One row of a patient-side order query that holds both orderStatus and admStatus, the amounts,
 * the schedule date and the admission start and end times.
 */
package com.tormeria.onlineoutpatient.common.dto;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/** 患者端问诊订单查询结果 */
@Data
public class QuiryPatientNetinquiryOrderDTO {
    private String admId;
    private Integer admStatus;
    private Integer orderStatus;
    private String patientId;
    private String doctorId;
    private String organId;
    private Integer servType;
    /**
     * Lombok's equals compares payAmount with BigDecimal.equals, which counts scale. Two rows that
     * differ only in 10.0 versus 10.00 are therefore unequal, so use compareTo to compare amounts.
     */
    private BigDecimal payAmount;
    private String ownCost;
    private Date scheduleDate;
    private Date orderCreateTime;
    private Date admStartTime;
    private Date admEndTime;
}
