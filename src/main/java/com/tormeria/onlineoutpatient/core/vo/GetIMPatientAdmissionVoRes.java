/*
 * Admission summary keyed by admId and orderId, with doctor, type, status and times; Lombok @Data
 * supplies accessors and value equality.
 */
package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

import java.util.Date;

/** 医生IM患者问诊单 */
@Data
public class GetIMPatientAdmissionVoRes {
    private String admId;
    private String orderId;
    private String patientId;
    private String doctorId;
    private String doctorName;
    /**
     * servType and status are boxed Integers: == compares identity and gives false for equal
     * values outside the cached range -128 to 127, so compare them with equals.
     */
    private Integer servType;
    private Integer status;
    private Date createTime;
    private Date startTime;
    private Date endTime;
}
