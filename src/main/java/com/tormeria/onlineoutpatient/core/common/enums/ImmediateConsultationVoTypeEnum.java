/*
 * Outcome types of placing an order: success, an unpaid order already exists, or a consultation is
 * in progress.
 */
package com.tormeria.onlineoutpatient.core.common.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** 下单结果类型 */
@Getter
@AllArgsConstructor
public enum ImmediateConsultationVoTypeEnum {
    OK(1, "下单成功"),
    TOPAY(2, "存在未支付订单"),
    IN_CONSULTATION(3, "存在进行中的问诊");

    private final Integer value;
    private final String desc;
}
