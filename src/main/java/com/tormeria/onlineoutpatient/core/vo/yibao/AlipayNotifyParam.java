/*
 * Holds the trade status of a notification.
 */
package com.tormeria.onlineoutpatient.core.vo.yibao;

import com.alibaba.fastjson.annotation.JSONField;
import lombok.Data;

/** 支付宝异步通知参数 */
@Data
public class AlipayNotifyParam {

    @JSONField(name = "trade_status")
    private String tradeStatus;
}
