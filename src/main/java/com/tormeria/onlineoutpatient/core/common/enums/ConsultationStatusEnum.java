/*
 * Consultation confirmation status with a single constant whose value is 1.
 */
package com.tormeria.onlineoutpatient.core.common.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** 会诊确认状态 */
@Getter
@AllArgsConstructor
public enum ConsultationStatusEnum {
    CONFIRMED_CONSULTATION(1, "患者已确认问诊");

    private final Integer value;
    private final String desc;
}
