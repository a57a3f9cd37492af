/*
 * Flattened join of one admission and its order: identifiers, hospital, department, doctor and
 * patient references, service type, both statuses, payment data, schedule links and the start and
 * end times. Lombok @Data generates accessors, equals, hashCode and toString over all twenty-four
 * fields.
 */
package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

/** 订单及问诊信息 */
@Data
public class OrderAndAdmInfoVo {
    private String admId;
    /**
     * admStatus and orderStatus are separate boxed Integers; either can be null on its own.
     */
    private Integer admStatus;
    private String orderId;
    private String orderSeq;
    private String dealSeq;
    private String appCode;
    private String hospitalId;
    private String hospitalName;
    /**
     * deptId is a Long here, while ReqMgrWebScheduleAdmissionVo and GetDocServiceConfigReq carry
     * deptId as a String, so values passed between them need converting.
     */
    private Long deptId;
    private String deptName;
    private String doctorId;
    private String doctorName;
    private String patientId;
    private String patientUserId;
    private Integer servType;
    private Integer orderStatus;
    private BigDecimal payAmount;
    private String payMethod;
    private Date paymentTime;
    private String scheduleId;
    private String clinicCode;
    /**
     * packageId is a String here but a Long in RequestPayByPackageVo.
     */
    private String packageId;
    private Date startTime;
    private Date endTime;
}
