package com.tormeria.onlineoutpatient.common.vo.pay;

import lombok.Data;

/** 微信医保下单结果 */
@Data
public class TencentCreadOrderResponse {

    /**
     * Result of an insurance order: orderId, med_trans_id and pay_url, with accessors that keep
     * the underscores.
     */
    private String orderId;
    private String med_trans_id;
    private String pay_url;
}
