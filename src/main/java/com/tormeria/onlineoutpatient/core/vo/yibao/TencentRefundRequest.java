/*
 * Refund request with snake_case names and a nested RefundRequestContent, null until set.
 */
package com.tormeria.onlineoutpatient.core.vo.yibao;

import lombok.Data;

/** 微信医保退款信息 */
@Data
public class TencentRefundRequest {

    private String organCode;
    /**
     * Accessors keep the underscores, e.g. getMed_trans_id and getHosp_out_refund_no.
     */
    private String med_trans_id;
    private String hosp_out_refund_no;
    private String cancel_bill_no;
    private String cancel_serial_no;
    private String nonce_str;
    private RefundRequestContent request_content;
}
