/*
 * Carries two String identifiers; Lombok @Data generates getters, setters, equals, hashCode and
 * toString for them.
 */
package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

/** 病历号及卡id */
@Data
public class GetCardNoResVoNew {
    private String cardNo;
    private String cardId;
}
