/*
 * Carries the patientId for a card number lookup.
 */
package com.tormeria.onlineoutpatient.common.vo;

import lombok.Data;

/** 获取病历号请求 */
@Data
public class GetCardNoReqVo {
    private String patientId;
}
