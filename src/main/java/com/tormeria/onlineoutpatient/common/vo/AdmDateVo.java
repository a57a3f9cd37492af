/*
 * Pairs edTime with nowTime, both Dates, so the two can be compared from one object.
 */
package com.tormeria.onlineoutpatient.common.vo;

import java.util.Date;

import lombok.Data;

/** 问诊结束时间与当前时间 */
@Data
public class AdmDateVo {
    private Date edTime;
    private Date nowTime;
}
