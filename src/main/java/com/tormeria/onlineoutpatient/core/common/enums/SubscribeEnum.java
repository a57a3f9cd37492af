/*
 * Order query constants; ORGAN_TYPE and BUY_COUNT both carry value 1, so the value alone cannot
 * tell them apart.
 */
package com.tormeria.onlineoutpatient.core.common.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** 患者订单查询常量 */
@Getter
@AllArgsConstructor
public enum SubscribeEnum {
    ORGAN_TYPE(1, "综合机构类别"),
    BUY_COUNT(1, "购买次数");

    private final Integer value;
    private final String desc;
}
