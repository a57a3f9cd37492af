/*
 * Maps service pay bill states to stored integer codes 0, 1 and 2, each with a display label.
 */
package com.tormeria.onlineoutpatient.core.common.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** 医服账单状态 */
@Getter
@AllArgsConstructor
public enum PayBillStatusEnum {
    TOPAY(0, "待支付"),
    PAID(1, "已支付"),
    REFUNDED(2, "已退款");

    private final Integer value;
    private final String desc;
}
