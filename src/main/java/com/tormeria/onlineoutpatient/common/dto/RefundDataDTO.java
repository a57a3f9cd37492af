/*
 * Gathers one admission's identifiers and amounts for a HIS refund: order and deal sequences,
 * hospital, patient, clinic, invoice, appointment and schedule ids, costs and the refund time.
 */
package com.tormeria.onlineoutpatient.common.dto;

import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

/** 发送HIS退款的问诊数据 */
@Data
public class RefundDataDTO {
    private String admId;
    private Integer admStatus;
    private String orderId;
    private String orderSeq;
    private String dealSeq;
    private String appCode;
    private String hospitalId;
    private String patientId;
    private String clinicCode;
    private String invoiceNo;
    private String appointId;
    private String hisScheduleId;
    /**
     * payAmount is a BigDecimal while totCost and ownCost are Strings, so the three can only be
     * compared after parsing the latter two.
     */
    private BigDecimal payAmount;
    private String totCost;
    private String ownCost;
    private Date refundTime;
}
