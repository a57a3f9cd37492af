/*
 * Wraps a single uniqueId String.
 */
package com.tormeria.onlineoutpatient.core.vo.nczk.vo;

import lombok.Data;

/** 保供查询病历入参 */
@Data
public class ZkbgFindMedicalRecordVo {
    private String uniqueId;
}
