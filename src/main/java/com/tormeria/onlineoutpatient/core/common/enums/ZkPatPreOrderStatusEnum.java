/*
 * Prescription statuses kept as strings: "0" for not prescribed and "2" for refused; no constant
 * here covers "1".
 */
package com.tormeria.onlineoutpatient.core.common.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** 众康保供开方状态 */
@Getter
@AllArgsConstructor
public enum ZkPatPreOrderStatusEnum {
    NO_PRE("0", "未开方"),
    REFUND_PRE("2", "拒绝开方");

    private final String value;
    private final String desc;
}
