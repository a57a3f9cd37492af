/*
 * Order request for the payment centre: application and merchant codes, service, channel and type,
 * userSign, outTradeNo, both amounts, productInfo, notify URL, nonceStr and sign.
 */
package com.tormeria.onlineoutpatient.common.vo.pay;

import java.math.BigDecimal;
import lombok.Data;

/** 支付中心下单请求 */
@Data
public class RequestCreateOrderVo {

    private String applyCode;
    private String mchCode;
    private String serviceCode;
    private String payChannel;
    private String payType;
    private String userSign;
    private String outTradeNo;
    private BigDecimal totalAmount;
    /**
     * actuallyAmount is a separate field from totalAmount, so the two can hold different values.
     */
    private BigDecimal actuallyAmount;
    private String productInfo;
    private String payNotifyUrl;
    private String nonceStr;
    private String sign;
}
