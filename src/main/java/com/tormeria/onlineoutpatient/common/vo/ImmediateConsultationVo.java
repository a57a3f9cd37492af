/*
 * Returned after an immediate consultation order is placed: a type, admission and order ids, the
 * deal, merchant and order sequences, creation time, prices, the scheduled doctor and time slot,
 * and patientCredNo.
 */
package com.tormeria.onlineoutpatient.common.vo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/** 立即问诊下单返回 */
@Data
public class ImmediateConsultationVo {
    private Integer type;
    private String admId;
    private String orderId;
    private String dealSeq;
    private String merchantSeq;
    private String orderSeq;
    /**
     * Lombok names the accessors getXCreateTime and setXCreateTime.
     */
    private Date xCreateTime;
    private String serviceName;
    /**
     * payAmount and payPrice are BigDecimal while price is a String.
     */
    private BigDecimal payAmount;
    private BigDecimal payPrice;
    private String price;
    private String hospitalName;
    private String deptName;
    private String docName;
    private String scheduleDate;
    private String scheduleStartTime;
    private String scheduleEndTime;
    private String patientCredNo;
}
