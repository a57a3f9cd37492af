/*
 * Names the orderId of the order to cancel.
 */
package com.tormeria.onlineoutpatient.common.vo;

import lombok.Data;

/** 取消订单请求 */
@Data
public class CancelOrderReqVO {
    private String orderId;
}
