/*
 * Carries the order number for an activity registration; bean validation rejects a null, empty or
 * whitespace-only value.
 */
package com.tormeria.onlineoutpatient.core.vo;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/** 活动挂号请求 */
@Data
public class ActivityRegisteredReqVo {
    @NotBlank(message = "订单号不能为空")
    private String orderSeq;
}
