/*
 * Query request with organCode, payToken, payOrdId, outTradeNo, identity fields and two more
 * Strings.
 */
package com.tormeria.onlineoutpatient.core.vo.yibao;

import lombok.Data;

/** 医保结算结果查询请求 */
@Data
public class QueryMedicalSettlementOrderRequest {

    private String organCode;
    /**
     * payToken and payOrdId share names with YdCreadOrderResponse, UndoOrderRequest and
     * MedicalNotifyReqVo, so a name-based copy carries them between these.
     */
    private String payToken;
    private String payOrdId;
    private String outTradeNo;
    private String userName;
    private String idNo;
    private String idType;
    private String expContent;
    private String orgCodg;
}
