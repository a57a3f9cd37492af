package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

/** 门诊问诊情况查询条件 */
@Data
public class ReqMgrWebScheduleAdmissionVo {
}
