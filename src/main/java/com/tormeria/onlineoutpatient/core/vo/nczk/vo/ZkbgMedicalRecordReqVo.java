/*
 * Medical record carrying patient, card and visit Strings plus a list of upload entries.
 */
package com.tormeria.onlineoutpatient.core.vo.nczk.vo;

import java.util.List;
import lombok.Data;

/** 保供病历 */
@Data
public class ZkbgMedicalRecordReqVo {
    private String uniqueId;
    private String patientId;
    private String userId;
    private String patientName;
    /**
     * patientSex and patientAge are text, not numbers.
     */
    private String patientSex;
    private String patientAge;
    private String cardNo;
    /**
     * regDate through isUsedDrug match MedicalDetailVo by name and type, so a name-based copy
     * fills that class.
     */
    private String regDate;
    private String conditionDescription;
    private String diagnose;
    private String isOfflineRecord;
    private String isUsedDrug;
    /**
     * uploadData is null until set.
     */
    private List<String> uploadData;
}
