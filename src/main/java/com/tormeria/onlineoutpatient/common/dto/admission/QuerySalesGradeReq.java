/*
 * Filters consultation statistics by doctorId, organId and servType within a startTime–endTime
 * window held as text.
 */
package com.tormeria.onlineoutpatient.common.dto.admission;

import lombok.Data;

/** 问诊统计查询条件 */
@Data
public class QuerySalesGradeReq {
    private String doctorId;
    private String organId;
    private Integer servType;
    private String startTime;
    private String endTime;
}
