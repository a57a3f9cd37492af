/*
 * Extended parameters with snake_case names, a raw fastjson JSONObject and a nested
 * AliPayMedicalRequesExtEntrty.
 */
package com.tormeria.onlineoutpatient.core.vo.yibao;

import com.alibaba.fastjson.JSONObject;
import lombok.Data;

/** 支付宝下单 extend_params */
@Data
public class AliPayExtendParamsEntrty {

    private String sys_service_provider_id;
    /**
     * A String, not a boolean, so Lombok generates getIsInsurancePay and keeps the is prefix.
     */
    private String isInsurancePay;
    private String medical_card_inst_id;
    private String medical_card_id;
    /**
     * A JSONObject is a Map of keys to values, so its content has no fixed shape here.
     */
    private JSONObject medical_request_content;
    private AliPayMedicalRequesExtEntrty medical_request_ext;
}
