/*
 * Single WeChat pay type, whose display string JSAPI is the mini-program payment mode code.
 */
package com.tormeria.onlineoutpatient.core.common.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** 微信支付类型 */
@Getter
@AllArgsConstructor
public enum WeChatPayTypeEnum {
    JSAPI("JSAPI", "小程序支付");

    private final String display;
    private final String desc;
}
