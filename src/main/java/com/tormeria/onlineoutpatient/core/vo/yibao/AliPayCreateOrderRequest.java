/*
 * Order request whose snake_case fields mirror outgoing parameter names, with a nested
 * extend_params object.
 */
package com.tormeria.onlineoutpatient.core.vo.yibao;

import java.math.BigDecimal;
import lombok.Data;

/** 支付宝医保下单请求 */
@Data
public class AliPayCreateOrderRequest {

    private String organCode;
    /**
     * Lombok keeps the underscores in accessors, e.g. getOut_trade_no, so accessor-based
     * serializers emit out_trade_no unchanged.
     */
    private String out_trade_no;
    /**
     * total_amount is a BigDecimal here, unlike the String amounts of TencentCreadOrderRequest.
     */
    private BigDecimal total_amount;
    private String subject;
    private String product_code;
    private String time_expire;
    private String notifyUrl;
    /**
     * extend_params is null until set.
     */
    private AliPayExtendParamsEntrty extend_params;
}
