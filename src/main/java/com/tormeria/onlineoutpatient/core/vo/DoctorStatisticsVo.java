/*
 * One statistics row linking a unique id to an admission and its doctor.
 */
package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

/** 医生统计结果：每个联合编码对应问诊的医生 */
@Data
public class DoctorStatisticsVo {
    private String uniqueId;
    private String admId;
    private String doctorId;
    private String doctorName;
}
