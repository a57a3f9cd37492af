package com.tormeria.onlineoutpatient.common.dto.iminform;

import lombok.Data;

/** 问诊病历信息 */
@Data
public class CaseHistoryVo {
}
