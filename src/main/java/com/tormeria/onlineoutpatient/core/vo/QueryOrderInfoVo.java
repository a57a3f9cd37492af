/*
 * List row mixing order fields with its admission id and status, payment and refund data; Lombok
 * @Data supplies accessors and equality over eighteen fields.
 */
package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

/** 管理端订单列表行 */
@Data
public class QueryOrderInfoVo {
    private String orderId;
    private String orderSeq;
    private String dealSeq;
    private String appCode;
    private String hospitalName;
    private String deptName;
    private String doctorName;
    private String patientId;
    private String patientName;
    private Integer servType;
    /**
     * status and admStatus are two separate boxed Integers, both null until set.
     */
    private Integer status;
    private String admId;
    private Integer admStatus;
    private BigDecimal payAmount;
    private String payMethod;
    private Date paymentTime;
    /**
     * paymentTime, refundTime and createTime are mutable Dates, each null until set.
     */
    private Date refundTime;
    private Date createTime;
}
