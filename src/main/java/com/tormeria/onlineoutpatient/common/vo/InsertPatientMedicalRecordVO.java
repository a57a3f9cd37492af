package com.tormeria.onlineoutpatient.common.vo;

import lombok.Data;

/** HIS锁号返回 */
@Data
public class InsertPatientMedicalRecordVO {
}
