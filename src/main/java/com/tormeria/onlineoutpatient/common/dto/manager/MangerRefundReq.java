/*
 * Manager-side refund request that names an admissionId and a reason, with an isRefund flag held
 * as an Integer.
 */
package com.tormeria.onlineoutpatient.common.dto.manager;

import lombok.Data;

/** 管理端退款请求 */
@Data
public class MangerRefundReq {
    private String admissionId;
    private String reason;
    private Integer isRefund;
}
