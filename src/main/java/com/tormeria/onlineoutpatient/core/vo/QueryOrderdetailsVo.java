/*
 * Full detail of one order: order and trade numbers, hospital, department and doctor, amount and
 * three cost Strings, payment and refund times, admission status and times, remark and patient
 * contact; Lombok @Data covers all twenty-five fields.
 */
package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

/** 管理端订单详情 */
@Data
public class QueryOrderdetailsVo {
    private String orderId;
    private String orderSeq;
    private String dealSeq;
    private String bankTradeNo;
    private String hospitalName;
    private String deptName;
    private String doctorName;
    private Integer servType;
    private Integer status;
    /**
     * payAmount is a BigDecimal while the three cost fields below are text, so comparing them
     * needs a conversion such as new BigDecimal(totCost).
     */
    private BigDecimal payAmount;
    private String payMethod;
    /**
     * totCost, ownCost and pubCost are Strings named as in PreSettlementResVo, so a name-based
     * copy carries them over; payCost has no counterpart here.
     */
    private String totCost;
    private String ownCost;
    private String pubCost;
    private Date paymentTime;
    private Date refundTime;
    private Date createTime;
    private String admId;
    private Integer admStatus;
    private Date receptionTime;
    private Date endTime;
    private String remark;
    private String patientName;
    private Integer gender;
    /**
     * Spelled telphone, so its accessors are getTelphone and setTelphone.
     */
    private String telphone;
}
