/*
 * Shared constant values; the private constructor keeps the class from being instantiated.
 */
package com.tormeria.onlineoutpatient.core.common.constants;

/** 公共常量 */
public final class CommonConstants {

    private CommonConstants() {
    }

    /** 默认分页大小 */
    public static final Integer PAGE_SIZE = 10;

    /** 新建患者的默认患者类型 */
    public static final Integer PATIENT_TYPE = 1;
}
