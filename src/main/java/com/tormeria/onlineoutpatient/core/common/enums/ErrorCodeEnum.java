/*
 * Error codes with display text; NOT_FOUND carries its code "404" as a string.
 */
package com.tormeria.onlineoutpatient.core.common.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** 错误码 */
@Getter
@AllArgsConstructor
public enum ErrorCodeEnum {
    NOT_FOUND("404", "未查询到数据");

    private final String code;
    private final String display;
}
