package com.tormeria.onlineoutpatient.common.vo;

import lombok.Data;

/** 问诊病历记录 */
@Data
public class MedicalRecordVo {
}
