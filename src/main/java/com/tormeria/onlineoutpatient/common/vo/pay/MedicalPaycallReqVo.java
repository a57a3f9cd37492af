/*
 * Nested in PayCreateOrderVo, it carries openId and payOrdId plus three underscore-named fields
 * whose accessors keep the underscores.
 */
package com.tormeria.onlineoutpatient.common.vo.pay;

import lombok.Data;

/** 医保支付下单参数 */
@Data
public class MedicalPaycallReqVo {

    private String openId;
    private String payOrdId;
    private String pay_auth_no;
    private String medical_card_inst_id;
    private String medical_card_id;
}
