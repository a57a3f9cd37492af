package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

/** 门诊问诊情况 */
@Data
public class ResMgrWebScheduleAdmissionVo {
}
