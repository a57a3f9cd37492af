/*
 * Identifies, by orderId, the single order whose details the manager side requests.
 */
package com.tormeria.onlineoutpatient.common.dto.order;

import lombok.Data;

/** 管理端订单详情查询条件 */
@Data
public class QueryOrderdetailsDTO {
    private String orderId;
}
