/*
 * One HIS pay type, WX, which is passed by constant name; desc is only a label.
 */
package com.tormeria.onlineoutpatient.core.common.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** HIS 预结算支付类型，按常量名传递 */
@Getter
@AllArgsConstructor
public enum PayTypeEnum {
    WX("微信支付");

    private final String desc;
}
