package com.tormeria.onlineoutpatient.common.dto.admission;

import lombok.Data;

/** 医生问诊记录查询条件 */
@Data
public class DocAdvisoryRecordReq {
}
