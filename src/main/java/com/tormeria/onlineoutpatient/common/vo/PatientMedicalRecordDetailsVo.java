package com.tormeria.onlineoutpatient.common.vo;

import lombok.Data;

/** 问诊倒计时展示信息 */
@Data
public class PatientMedicalRecordDetailsVo {
}
