/*
 * Maps an order channel code to its payment method value.
 */
package com.tormeria.onlineoutpatient.core.common.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** 下单渠道(小程序来源)与订单支付方式的对应 */
@Getter
@AllArgsConstructor
public enum ChannelCodeEnum {
    WX("WX", "WECHAT", "微信小程序"),
    ZFB("ZFB", "ALIPAY", "支付宝小程序"),
    /**
     * HEK shares the WECHAT value with WX, so getValue("HEK") gives WECHAT and the mapping is not
     * one-to-one.
     */
    HEK("HEK", "WECHAT", "合作小程序"),
    MOBILE_PACKAGE("MOBILE_PACKAGE", "MOBILE_PACKAGE", "移动权益包"),
    NOPAY("NOPAY", "NOPAY", "无需支付");

    private final String code;
    private final String value;
    private final String desc;

    /** 按渠道编码取支付方式，未知渠道返回 null */
    public static String getValue(String code) {
        for (ChannelCodeEnum e : values()) {
            // A null or unknown code matches nothing and falls through to null.
            if (e.code.equals(code)) {
                return e.value;
            }
        }
        return null;
    }
}
