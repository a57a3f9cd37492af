/*
 * Order result with payOrdId, payToken and four amount Strings.
 */
package com.tormeria.onlineoutpatient.core.vo.yibao;

import lombok.Data;

/** 医保下单结果 */
@Data
public class YdCreadOrderResponse {

    /**
     * The amounts below are Strings; new BigDecimal("12.50") converts one, while null throws
     * NullPointerException and blank text NumberFormatException.
     */
    private String payOrdId;
    private String payToken;
    /** 费用总额 */
    private String feeSumamt;
    /** 个人账户支付 */
    private String psnAcctPay;
    /** 基金支付 */
    private String fundPay;
    /** 现金支付 */
    private String ownPayAmt;
}
