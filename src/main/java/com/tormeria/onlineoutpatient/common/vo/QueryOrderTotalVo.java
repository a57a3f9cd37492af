/*
 * Order totals: sumPayAmount, payAmount and ownCost as BigDecimal, and the order count as nums.
 */
package com.tormeria.onlineoutpatient.common.vo;

import lombok.Data;

import java.math.BigDecimal;

/** 订单金额与数量统计 */
@Data
public class QueryOrderTotalVo {
    private BigDecimal sumPayAmount;
    private BigDecimal payAmount;
    private Integer nums;
    /**
     * ownCost is a BigDecimal here, although several order DTOs hold it as a String.
     */
    private BigDecimal ownCost;
}
