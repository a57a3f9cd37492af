package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

/** 门诊问诊详情 */
@Data
public class ResMgrWebAdmissionDetailInfoVo {
}
