/*
 * One entry of the doctor-side order list. It adds display data such as department and organ
 * names, patient age, a count, voStatus with voDesc, and timing values.
 */
package com.tormeria.onlineoutpatient.common.vo;

import lombok.Data;

/** 医生端问诊订单列表项 */
@Data
public class DoctorNetinquiryOrderListVo {
    private String admId;
    private String patientId;
    private String doctorId;
    private String organId;
    private Integer servType;
    private String description;
    private String deptName;
    private String organName;
    private Integer patientAge;
    private Integer count;
    private Integer voStatus;
    private String voDesc;
    /**
     * Times here are Long values, not Dates as in QuiryDoctorNetinquiryOrderDTO, so copying
     * between the two needs an explicit conversion.
     */
    private Long admCreateTime;
    private Long admStartTime;
    private Long admEndTime;
    private Long nowTime;
    private Long countDown;
}
