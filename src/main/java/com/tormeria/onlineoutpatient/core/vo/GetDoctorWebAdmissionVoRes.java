/*
 * Row of admission, order and patient details with four timestamps; Lombok @Data generates
 * accessors, equals, hashCode and toString over all thirteen fields.
 */
package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

import java.util.Date;

/** 医生端历史问诊记录 */
@Data
public class GetDoctorWebAdmissionVoRes {
    private String admId;
    private String orderId;
    private String orderSeq;
    private String patientId;
    private String patientName;
    private Integer gender;
    private String deptName;
    private Integer servType;
    private Integer status;
    /**
     * The four Date fields are mutable java.util.Date values, each null until set.
     */
    private Date createTime;
    private Date receptionTime;
    private Date startTime;
    private Date endTime;
}
