/*
 * Eleven String fields of a payment notification, kept as text; Lombok accessors follow the field
 * names.
 */
package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

/** 微信支付通知结果 */
@Data
public class PayNotifyResultVo {
    /**
     * appid and openid keep a lowercase id, so their accessors are getAppid and getOpenid.
     */
    private String appid;
    private String mchId;
    private String nonceStr;
    private String sign;
    private String openid;
    private String isSubscribe;
    private String tradeType;
    private String bankType;
    private String feeType;
    private String transactionId;
    /**
     * reqInfo is held as one String; this class does not decode or split it.
     */
    private String reqInfo;
}
