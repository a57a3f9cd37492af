/*
 * Enumerates the masking categories that can be attached to a field.
 */
package com.tormeria.onlineoutpatient.core.utils.dbutils.enums;

/**
 * 脱敏类型：地址、名字、身份证、手机号、自定义
 */
public enum DesensitionType {
    ADDRESS, NAME, ID_CARD, PHONE, CUSTOM
}
