/*
 * Seven String fields describing a refund, with Lombok accessors.
 */
package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

/** 微信退款通知加密信息 */
@Data
public class PayReqInfoVo {
    private String outRefundNo;
    /**
     * refundFee and totalFee are Strings, so arithmetic needs parsing first, which fails on null
     * or non-numeric text.
     */
    private String refundFee;
    private String refundId;
    /**
     * Spelled refundRecvAccout, giving accessors getRefundRecvAccout and setRefundRecvAccout.
     */
    private String refundRecvAccout;
    private String totalFee;
    private String transactionId;
    private String outTradeNo;
}
