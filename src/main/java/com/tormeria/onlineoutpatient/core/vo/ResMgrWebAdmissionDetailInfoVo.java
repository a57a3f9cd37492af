/*
 * Schedule slot view: ids and names, boxed servType, a Date day with String start and end times,
 * and boxed counts; Lombok @Data supplies accessors.
 */
package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

import java.util.Date;

/** 门诊问诊详情 */
@Data
public class ResMgrWebAdmissionDetailInfoVo {
    /**
     * Fields match ResMgrWebScheduleAdmissionVo one for one in name and type, so a name-based copy
     * between the two fills every field.
     */
    private Long scheduleId;
    private String organId;
    private String deptId;
    private String deptName;
    private String doctorId;
    private String doctorName;
    private Integer servType;
    /**
     * scheduleDate is a Date while startTime and endTime are Strings, so a full moment needs both
     * combined.
     */
    private Date scheduleDate;
    private String startTime;
    private String endTime;
    /**
     * availableCount, scheduleStatus, admissionNum and finishedNum are boxed and null until set.
     */
    private Integer availableCount;
    private Integer scheduleStatus;
    private Integer admissionNum;
    private Integer finishedNum;
}
