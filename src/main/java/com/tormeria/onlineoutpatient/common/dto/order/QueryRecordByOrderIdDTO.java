/*
 * Looks up the consultation records that belong to one orderId.
 */
package com.tormeria.onlineoutpatient.common.dto.order;

import lombok.Data;

/** 按订单id查询记录条件 */
@Data
public class QueryRecordByOrderIdDTO {
    private String orderId;
}
