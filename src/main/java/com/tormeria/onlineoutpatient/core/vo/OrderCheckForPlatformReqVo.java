/*
 * Request with two required Strings, checked by @NotBlank when validated.
 */
package com.tormeria.onlineoutpatient.core.vo;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/** 监管平台订单校验请求 */
@Data
public class OrderCheckForPlatformReqVo {
    /**
     * A null, empty or whitespace-only orderSeq fails validation with this message.
     */
    @NotBlank(message = "订单号不能为空")
    private String orderSeq;
    @NotBlank(message = "用户ID不能为空")
    private String userId;
}
