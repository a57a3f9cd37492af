/*
 * Aggregated row per countDate, doctor and status, with a count and a total amount.
 */
package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

import java.math.BigDecimal;

/** 管理端订单统计 */
@Data
public class OrderCountForMangVo {
    private String countDate;
    private String doctorId;
    private String doctorName;
    private Integer status;
    /**
     * num and amount are boxed and null until set, so unboxing num or adding to amount needs a
     * null check first.
     */
    private Integer num;
    private BigDecimal amount;
}
