/*
 * String service package types whose values "1" and "3" match the order servType codes written as
 * text.
 */
package com.tormeria.onlineoutpatient.core.common.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** 服务包类型，取值同订单 servType */
@Getter
@AllArgsConstructor
public enum ServerTypeEnum {
    ONLINE_CONSULTATION("1", "在线咨询"),
    FOLLOW_UP("3", "复诊开药");

    private final String value;
    private final String desc;
}
