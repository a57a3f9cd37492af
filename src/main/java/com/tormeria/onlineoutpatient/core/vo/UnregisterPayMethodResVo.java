/*
 * Wraps a single result String with Lombok accessors.
 */
package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

/** HIS 退号回写支付方式结果 */
@Data
public class UnregisterPayMethodResVo {
    private String result;
}
