/*
 * Wraps a single uniqueId String.
 */
package com.tormeria.onlineoutpatient.core.vo.nczk.vo;

import lombok.Data;

/** 保供下单入参 */
@Data
public class ZkbgCreateOrderReqVo {
    private String uniqueId;
}
