/*
 * Five String fields that also appear, with the same names and types, in ZkbgMedicalRecordReqVo.
 */
package com.tormeria.onlineoutpatient.core.vo.nczk.vo;

import lombok.Data;

/** 保供病历详情（病历云端 medicalDetail） */
@Data
public class MedicalDetailVo {
    private String regDate;
    private String conditionDescription;
    private String diagnose;
    private String isOfflineRecord;
    private String isUsedDrug;
}
