/*
 * Holds the single medical-insurance mobile payment order type, whose value string is IntRegPay.
 */
package com.tormeria.onlineoutpatient.core.common.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** 医保移动支付订单类型 */
@Getter
@AllArgsConstructor
public enum TencentOrderTypeEnum {
    INTREG_PAY("IntRegPay", "互联网复诊挂号");

    private final String value;
    private final String desc;
}
