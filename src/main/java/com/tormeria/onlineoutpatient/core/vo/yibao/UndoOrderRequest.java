/*
 * Nine Strings, mostly payment and identity fields, with insuplc_admdvs in snake_case among
 * camelCase names.
 */
package com.tormeria.onlineoutpatient.core.vo.yibao;

import lombok.Data;

/** 医保下单信息（缓存于 redis，退款/撤单用） */
@Data
public class UndoOrderRequest {

    private String organCode;
    private String payOrdId;
    /**
     * payOrdId and payToken match YdCreadOrderResponse by name, so a name-based copy fills them
     * from an order result.
     */
    private String payToken;
    private String payAuthNo;
    private String userName;
    private String idNo;
    private String idType;
    private String insuplc_admdvs;
    private String extData;
}
