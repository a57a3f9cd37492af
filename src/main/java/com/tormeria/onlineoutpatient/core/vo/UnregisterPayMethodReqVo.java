/*
 * Two Strings, clinicCode and transInfo, with Lombok accessors.
 */
package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

/** HIS 退号回写支付方式请求 */
@Data
public class UnregisterPayMethodReqVo {
    private String clinicCode;
    private String transInfo;
}
