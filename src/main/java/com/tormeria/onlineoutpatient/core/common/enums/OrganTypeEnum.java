/*
 * Organ category codes, with one constant of value 1.
 */
package com.tormeria.onlineoutpatient.core.common.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** 机构类别 */
@Getter
@AllArgsConstructor
public enum OrganTypeEnum {
    GENERAL_ORGAN_ID(1, "综合机构");

    private final Integer value;
    private final String desc;
}
