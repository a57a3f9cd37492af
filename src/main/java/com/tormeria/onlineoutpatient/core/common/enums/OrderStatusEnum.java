/*
 * Order status codes; the values are not contiguous, with -1 for cancelled and 6 for expired.
 */
package com.tormeria.onlineoutpatient.core.common.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** 订单状态 */
@Getter
@AllArgsConstructor
public enum OrderStatusEnum {
    CANCEL(-1, "已取消"),
    TOPAY(0, "待支付"),
    PAID(1, "已支付"),
    REFUNDED(2, "已退款"),
    EXPIRED(6, "已过期");

    private final Integer value;
    private final String desc;
}
