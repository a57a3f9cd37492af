package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

/** 问诊信息 */
@Data
public class AdmissionInfoVo {
}
