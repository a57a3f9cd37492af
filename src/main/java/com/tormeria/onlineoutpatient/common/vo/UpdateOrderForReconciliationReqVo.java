/*
 * Asks reconciliation to change the order found by dealSeq, with an Integer type and a String
 * value.
 */
package com.tormeria.onlineoutpatient.common.vo;

import lombok.Data;

/** 对账修改订单请求 */
@Data
public class UpdateOrderForReconciliationReqVo {
    private String dealSeq;
    private Integer type;
    private String value;
}
