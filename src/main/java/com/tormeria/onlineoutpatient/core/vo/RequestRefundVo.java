/*
 * Refund request where orderId is required under validation and the other four Strings are
 * optional.
 */
package com.tormeria.onlineoutpatient.core.vo;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/** 退款请求 */
@Data
public class RequestRefundVo {
    /**
     * A null, empty or whitespace-only orderId fails validation with this message.
     */
    @NotBlank(message = "订单ID不能为空")
    private String orderId;
    private String serverType;
    private String payAuthNo;
    private String openId;
    private String qrCode;
}
