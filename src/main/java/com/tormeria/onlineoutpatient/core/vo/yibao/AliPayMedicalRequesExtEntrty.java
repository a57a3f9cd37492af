/*
 * Nine String fields with snake_case names matching outgoing parameter keys.
 */
package com.tormeria.onlineoutpatient.core.vo.yibao;

import lombok.Data;

/** 支付宝下单 medical_request_ext */
@Data
public class AliPayMedicalRequesExtEntrty {

    /**
     * Accessors keep the underscores, e.g. getBill_no and getOut_trade_no.
     */
    private String bill_no;
    private String serial_no;
    private String out_trade_no;
    private String gmt_out_create;
    private String pay_auth_no;
    private String chinfo;
    private String industry;
    private String scene;
    private String insurance_pay_scene;
}
