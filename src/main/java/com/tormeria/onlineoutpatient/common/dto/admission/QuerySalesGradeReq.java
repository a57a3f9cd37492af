package com.tormeria.onlineoutpatient.common.dto.admission;

import lombok.Data;

/** 问诊统计查询条件 */
@Data
public class QuerySalesGradeReq {
}
