/*
 * Notification fields med_trans_id, hosp_out_trade_no and time_end, all text.
 */
package com.tormeria.onlineoutpatient.core.vo.yibao;

import lombok.Data;

/** 微信医保支付通知（XML） */
@Data
public class TencentNotifyResponse {

    /**
     * med_trans_id reappears under the same name in TencentRefundRequest.
     */
    private String med_trans_id;
    /**
     * time_end's pattern is fourteen digits with no time zone, so the zone comes from whatever
     * parses it.
     */
    private String hosp_out_trade_no;
    /** yyyyMMddHHmmss */
    private String time_end;
}
