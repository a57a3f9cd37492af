/*
 * Query filters for a doctor's admission history, with paging and a time range kept as Strings;
 * Lombok @Data supplies the accessors.
 */
package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

/** 医生端历史问诊查询条件 */
@Data
public class GetDoctorWebAdmissionVoReq {
    /**
     * pageNum and pageSize are boxed, so they stay null when omitted, and unboxing them to int
     * throws NullPointerException.
     */
    private Integer pageNum;
    private Integer pageSize;
    private String doctorId;
    private String organId;
    private Integer servType;
    private Integer status;
    private String startTime;
    private String endTime;
}
