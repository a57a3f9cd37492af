/*
 * Order id, a boxed Long packageId and a serverType String with Lombok accessors; packageId is a
 * String in OrderAndAdmInfoVo.
 */
package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

/** 服务包支付请求 */
@Data
public class RequestPayByPackageVo {
    private String orderId;
    private Long packageId;
    private String serverType;
}
