/*
 * Expense row with trade numbers, channel, paid and refunded amounts and their times.
 */
package com.tormeria.onlineoutpatient.core.vo.expense;

import java.math.BigDecimal;
import java.util.Date;
import lombok.Data;

/** 费用查询结果行 */
@Data
public class ExpenseRespData {

    /**
     * All eight fields share names and types with PayBillResVo, so a name-based copy from a bill
     * fills every field here.
     */
    private String outTradeNo;
    private String dealTradeNo;
    private String tradeNo;
    private String payChannel;
    private BigDecimal dealAmount;
    private Date tradeTime;
    /**
     * refundAmount and refundTime stay null until set.
     */
    private BigDecimal refundAmount;
    private Date refundTime;
}
