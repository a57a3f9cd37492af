/*
 * Payment summary of creation time, order id and amount, with Lombok accessors.
 */
package com.tormeria.onlineoutpatient.core.vo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/** 患者端缴费支付信息 */
@Data
public class GetPatientPayInfoVoRes {
    private Date createTime;
    private String orderId;
    /**
     * BigDecimal keeps the amount exact, e.g. 0.10 stays 0.10 rather than a binary double.
     */
    private BigDecimal payAmount;
}
