/*
 * Holds what a countdown display needs for one admission: servTime, start and end times, and
 * nowTime, alongside order ids, servType and status.
 */
package com.tormeria.onlineoutpatient.common.vo;

import lombok.Data;

import java.util.Date;

/** 问诊倒计时展示信息 */
@Data
public class PatientMedicalRecordDetailsVo {
    private String admId;
    private String orderId;
    private String orderSeq;
    private Integer servType;
    private Integer status;
    private Integer servTime;
    private Date startTime;
    private Date endTime;
    /**
     * nowTime travels with startTime and endTime, so a receiver can measure against one supplied
     * reference time.
     */
    private Date nowTime;
}
