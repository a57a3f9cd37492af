/*
 * One row of a doctor-side order query. It joins admission status and its created, start and end
 * times with the paid amount, ownCost and paymentTime.
 */
package com.tormeria.onlineoutpatient.common.dto;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/** 医生端问诊订单查询结果 */
@Data
public class QuiryDoctorNetinquiryOrderDTO {
    private String admId;
    private Integer admStatus;
    private String patientId;
    private String doctorId;
    private String organId;
    /**
     * deptId is an Integer here but a String in the order request DTOs.
     */
    private Integer deptId;
    private Integer servType;
    private String medicalId;
    private String description;
    /**
     * payAmount is a BigDecimal but ownCost is text, so ownCost must be parsed before any
     * arithmetic with payAmount.
     */
    private BigDecimal payAmount;
    private String ownCost;
    private Date paymentTime;
    private Date admCreateTime;
    private Date admStartTime;
    private Date admEndTime;
}
