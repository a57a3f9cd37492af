/*
 * Seven String fields of a deduction notification.
 */
package com.tormeria.onlineoutpatient.core.vo.mobile;

import lombok.Data;

/** 移动权益包次数扣减通知 */
@Data
public class NotifyConsultDeductVo {

    private String activateOrderId;
    private String productId;
    private String bizOrderId;
    private String operation;
    /**
     * num, surplusNum and consumeNum are Strings, so counts need Integer.parseInt, which throws
     * NumberFormatException on null or non-numeric text.
     */
    private String num;
    private String surplusNum;
    private String consumeNum;
}
