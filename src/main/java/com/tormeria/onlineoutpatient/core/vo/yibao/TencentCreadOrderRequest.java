/*
 * Order request with snake_case fields, amounts kept as Strings, card and user data and a nested
 * RequestContent.
 */
package com.tormeria.onlineoutpatient.core.vo.yibao;

import com.tormeria.onlineoutpatient.common.vo.pay.RequestContent;
import lombok.Data;

/** 微信医保统一下单请求 */
@Data
public class TencentCreadOrderRequest {

    private String organCode;
    private String order_type;
    private String body;
    private String openid;
    private String nonce_str;
    private String gmt_out_create;
    /**
     * hosp_out_trade_no shares its name with TencentNotifyResponse, so the same value can be
     * compared across the two.
     */
    private String hosp_out_trade_no;
    private String serial_no;
    private String consume_type;
    private String pay_type;
    /** 金额单位：分 */
    private String total_fee;
    /**
     * Per the unit noted on total_fee, 12.50 there is written as "1250"; this field and the two
     * after it are Strings as well.
     */
    private String cash_fee;
    private String insurance_fee;
    private String cash_add_fee;
    private String allow_fee_change;
    private String notify_url;
    private String return_url;
    private String user_card_type;
    private String user_card_no;
    private String user_name;
    private String is_dept;
    /**
     * request_content is null until set.
     */
    private RequestContent request_content;
}
