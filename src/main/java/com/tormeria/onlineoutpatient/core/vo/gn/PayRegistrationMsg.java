/*
 * Four String fields, orderid, payment, success and accdate; success is text, not a boolean.
 */
package com.tormeria.onlineoutpatient.core.vo.gn;

import lombok.Data;

/** HIS 挂号支付结果信息 */
@Data
public class PayRegistrationMsg {
    private String orderid;
    private String payment;
    private String success;
    private String accdate;
}
