/*
 * Order creation input covering patient ids and credentials, doctor and doctorType, organ,
 * hospital and department, servType, medical record, hospFlag, and the schedule id, date and
 * range.
 */
package com.tormeria.onlineoutpatient.common.dto.order;

import lombok.Data;

/** 创建订单请求 */
@Data
public class OrderCreateDTO {
    private String patientId;
    private String patientUserId;
    private String idcard;
    private String credNo;
    private String doctorId;
    private String doctorName;
    private Integer doctorType;
    private String organId;
    private String hospitalId;
    private String hospitalName;
    private String deptId;
    private String deptName;
    private Integer servType;
    private String medicalRecordId;
    private String appCode;
    private Integer hospFlag;
    private String scheduleId;
    /**
     * scheduleDate and scheduleRange are Strings, so the sender decides their format; nothing here
     * validates it.
     */
    private String scheduleDate;
    private String scheduleRange;
}
