/*
 * Filters a doctor's consultation records by organ, servType and status within a window given as
 * startTime and endTime strings.
 */
package com.tormeria.onlineoutpatient.common.dto.admission;

import lombok.Data;

/** 医生问诊记录查询条件 */
@Data
public class DocAdvisoryRecordReq {
    private String doctorId;
    private String organId;
    private Integer servType;
    private Integer status;
    private String startTime;
    private String endTime;
}
