package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

/** 医生统计查询条件 */
@Data
public class DoctorStatisticsReqVo {
}
