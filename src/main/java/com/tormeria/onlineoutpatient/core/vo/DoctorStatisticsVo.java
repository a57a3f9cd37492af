package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

/** 医生统计结果 */
@Data
public class DoctorStatisticsVo {
}
