/*
 * Refund request for the payment centre. It names the trade by outTradeNo and dealTradeNo and
 * carries totalAmount, refundAmount, a notify URL, nonceStr and sign.
 */
package com.tormeria.onlineoutpatient.common.vo.pay;

import java.math.BigDecimal;
import lombok.Data;

/** 支付中心退款请求 */
@Data
public class RequestRefundOrderVo {

    private String applyCode;
    private String mchCode;
    private String payChannel;
    private String outTradeNo;
    private String dealTradeNo;
    private BigDecimal totalAmount;
    /**
     * Compare refundAmount and totalAmount with compareTo, since BigDecimal.equals also counts
     * scale, e.g. 5.0 versus 5.00.
     */
    private BigDecimal refundAmount;
    private String refundNotifyUrl;
    private String nonceStr;
    private String sign;
}
