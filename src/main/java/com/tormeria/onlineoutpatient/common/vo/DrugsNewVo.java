/*
 * Holds one drug name inside a prescription's drugsList.
 */
package com.tormeria.onlineoutpatient.common.vo;

import lombok.Data;

/** 处方药品 */
@Data
public class DrugsNewVo {
    private String drugName;
}
