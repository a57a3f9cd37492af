/*
 * Lists order pay channels; each constant's payChannel string equals its own name, so name() and
 * getPayChannel() give the same text.
 */
package com.tormeria.onlineoutpatient.core.common.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** 支付渠道，即订单的 payMethod */
@Getter
@AllArgsConstructor
public enum PayChannelEnum {
    WECHAT("WECHAT", "微信"),
    ALIPAY("ALIPAY", "支付宝"),
    PACKAGE("PACKAGE", "服务包"),
    NOPAY("NOPAY", "无需支付");

    private final String payChannel;
    private final String desc;
}
