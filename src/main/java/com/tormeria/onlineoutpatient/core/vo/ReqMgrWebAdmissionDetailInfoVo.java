/*
 * Wraps one boxed Long scheduleId, null until set.
 */
package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

/** 门诊问诊详情查询条件 */
@Data
public class ReqMgrWebAdmissionDetailInfoVo {
    private Long scheduleId;
}
