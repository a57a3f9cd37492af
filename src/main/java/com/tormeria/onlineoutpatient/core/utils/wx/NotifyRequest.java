/*
 * Lombok holder for three status fields of a WeChat medical-insurance payment callback reply.
 */
package com.tormeria.onlineoutpatient.core.utils.wx;

import lombok.Data;

/**
 * 微信医保支付回调应答
 */
@Data
public class NotifyRequest {

    private String return_code;
    private String result_code;
    private String nonce_str;
}
