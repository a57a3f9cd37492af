/*
 * Order data for the reconciliation platform: sequence numbers, appCode, organ, servType, status,
 * amount, payMethod, and payment and refund times.
 */
package com.tormeria.onlineoutpatient.common.dto.admission;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/** 对账平台订单信息 (由订单复制同名字段) */
@Data
public class OrderInfoDTO {
    private String orderSeq;
    private String dealSeq;
    private String appCode;
    private String organId;
    private Integer servType;
    private Integer status;
    /**
     * payAmount is a BigDecimal, so compare it with compareTo; equals also compares scale.
     */
    private BigDecimal payAmount;
    private String payMethod;
    private Date paymentTime;
    private Date refundTime;
}
