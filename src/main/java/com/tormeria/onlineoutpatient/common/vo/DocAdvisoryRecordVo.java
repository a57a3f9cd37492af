package com.tormeria.onlineoutpatient.common.vo;

import lombok.Data;

/** 医生问诊记录 */
@Data
public class DocAdvisoryRecordVo {
}
