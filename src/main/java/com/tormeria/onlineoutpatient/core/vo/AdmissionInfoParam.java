/*
 * Query condition holding an admission id and an order id.
 */
package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

/** 问诊信息查询条件 */
@Data
public class AdmissionInfoParam {
    private String admId;
    private String orderId;
}
