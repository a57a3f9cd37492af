/*
 * Bill record with trade and refund numbers, organId, channel, amounts, status and times; Lombok
 * @Data generates accessors, equality and toString.
 */
package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

/** 支付账单 */
@Data
public class PayBillResVo {
    private String outTradeNo;
    private String dealTradeNo;
    private String tradeNo;
    private String refundNo;
    private String organId;
    private String workServiceCode;
    private String payChannel;
    /**
     * dealAmount and refundAmount are independent BigDecimals, each null until set.
     */
    private BigDecimal dealAmount;
    private BigDecimal refundAmount;
    /** 账单状态，见 PayBillStatusEnum */
    private Integer status;
    /**
     * tradeTime and refundTime are mutable java.util.Date values, each null until set.
     */
    private Date tradeTime;
    private Date refundTime;
}
