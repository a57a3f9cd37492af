/*
 * One consultation in a doctor's history, with order ids, patient name and gender, servType,
 * status, paid amount, and creation, start and end times.
 */
package com.tormeria.onlineoutpatient.common.vo;

import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

/** 医生问诊记录 */
@Data
public class DocAdvisoryRecordVo {
    private String admId;
    private String orderId;
    private String orderSeq;
    private String patientId;
    private String patientName;
    private Integer gender;
    private Integer servType;
    private Integer status;
    /**
     * payAmount is a BigDecimal, so compare amounts with compareTo rather than equals.
     */
    private BigDecimal payAmount;
    private Date createTime;
    private Date startTime;
    private Date endTime;
}
