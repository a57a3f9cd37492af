/*
 * Maps integer servType codes 1 and 3 to a service code and a service name. Both static lookups go
 * through a linear scan of values() and return null for an unknown code.
 */
package com.tormeria.onlineoutpatient.core.common.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** 问诊服务类型，value 即订单/就诊的 servType */
@Getter
@AllArgsConstructor
public enum ServiceTypeEnum {
    HOS(1, "HOS", "在线咨询"),
    NOS(3, "NOS", "在线复诊");

    private final Integer value;
    private final String code;
    private final String desc;

    /** 按 servType 取服务编码，未知返回 null */
    public static String getCode(Integer value) {
        ServiceTypeEnum e = of(value);
        return e == null ? null : e.code;
    }

    /** 按 servType 取服务名称，未知返回 null */
    public static String getDesc(Integer value) {
        ServiceTypeEnum e = of(value);
        return e == null ? null : e.desc;
    }

    private static ServiceTypeEnum of(Integer value) {
        for (ServiceTypeEnum e : values()) {
            // Calling equals on the constant's non-null value rather than on the argument means a
            // null argument matches nothing and yields null instead of throwing.
            if (e.value.equals(value)) {
                return e;
            }
        }
        return null;
    }
}
