/*
 * Pairs an orderId with its dealSeq as one query result row.
 */
package com.tormeria.onlineoutpatient.common.dto.manager;

import lombok.Data;

/** 订单id与交易流水号 */
@Data
public class OrderIdAndDealSeqRes {
    private String orderId;
    private String dealSeq;
}
