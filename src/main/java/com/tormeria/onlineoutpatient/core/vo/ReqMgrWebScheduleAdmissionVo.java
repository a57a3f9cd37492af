/*
 * Filters by organId, deptId, doctorId, a boxed servType and a date range, none required by this
 * class.
 */
package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

/** 门诊问诊情况查询条件 */
@Data
public class ReqMgrWebScheduleAdmissionVo {
    private String organId;
    private String deptId;
    private String doctorId;
    private Integer servType;
    /**
     * startDate and endDate are Strings with no format check here.
     */
    private String startDate;
    private String endDate;
}
