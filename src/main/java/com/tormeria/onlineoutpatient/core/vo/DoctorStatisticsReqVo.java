/*
 * Filter for doctor statistics: a list of unique ids and a time range given as strings.
 */
package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

import java.util.List;

/** 医生统计查询条件：慧医联合编码(uniqueId)集合与时间范围(yyyy-MM-dd HH:mm:ss) */
@Data
public class DoctorStatisticsReqVo {
    private List<String> uniqueIds;
    private String startTime;
    private String endTime;
}
