/*
 * Three String ids, orderId, payToken and payOrdId, with Lombok accessors.
 */
package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

/** 医保支付完成回调请求 */
@Data
public class MedicalNotifyReqVo {
    private String orderId;
    private String payToken;
    private String payOrdId;
}
