/*
 * Single-constant enum, NDEFY, holding only a display name.
 */
package com.tormeria.onlineoutpatient.core.common.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** 监管平台医院名称编码 */
@Getter
@AllArgsConstructor
public enum JxHosNameEnum {
    NDEFY("南大二附院");

    private final String desc;
}
