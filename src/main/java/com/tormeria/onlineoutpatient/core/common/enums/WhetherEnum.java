/*
 * Yes/no flag with only ALLOW defined, value 1, matching the status that schedule records treat as
 * usable.
 */
package com.tormeria.onlineoutpatient.core.common.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** 是否 */
@Getter
@AllArgsConstructor
public enum WhetherEnum {
    ALLOW(1, "是");

    private final Integer value;
    private final String desc;
}
