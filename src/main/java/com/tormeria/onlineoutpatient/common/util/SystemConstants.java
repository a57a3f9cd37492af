/*
 * Holds shared constants in a final class that the private constructor keeps from being
 * instantiated.
 */
package com.tormeria.onlineoutpatient.common.util;

/** 系统常量 */
public final class SystemConstants {

    /**
     * Prevents creating instances; the class only exposes static members.
     */
    private SystemConstants() {
    }

    /** 下拉选项“全部”的整数值 */
    public static final Integer SELECT_ALL_OPTION_INTEGER_VALUE = -1;
}
