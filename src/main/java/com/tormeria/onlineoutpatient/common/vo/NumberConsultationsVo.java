/*
 * Counts consultation patients as num for one countDate string.
 */
package com.tormeria.onlineoutpatient.common.vo;

import lombok.Data;

/** 问诊患者人数 */
@Data
public class NumberConsultationsVo {
    private String countDate;
    private Integer num;
}
