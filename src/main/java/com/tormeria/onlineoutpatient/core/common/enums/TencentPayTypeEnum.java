/*
 * String codes for medical-insurance mobile payment modes: "2" for insurance only, "3" for
 * insurance plus self-pay.
 */
package com.tormeria.onlineoutpatient.core.common.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** 医保移动支付方式 */
@Getter
@AllArgsConstructor
public enum TencentPayTypeEnum {
    MEDICAL_INSURANCE("2", "纯医保支付"),
    CASH_MEDICAL_INSURANCE("3", "医保加自费支付");

    private final String value;
    private final String desc;
}
