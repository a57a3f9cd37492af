/*
 * Reconciliation business query by workServiceCode and organId over a startTime–endTime window
 * given as text.
 */
package com.tormeria.onlineoutpatient.common.vo.pay;

import lombok.Data;

/** 在线问诊对账业务查询请求 */
@Data
public class RequestBusinessBillVo {

    private String workServiceCode;
    private String organId;
    private String startTime;
    private String endTime;
}
