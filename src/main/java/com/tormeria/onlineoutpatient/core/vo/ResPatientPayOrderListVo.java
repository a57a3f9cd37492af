/*
 * Order list row with admission and order ids, doctor, department, organName, type, status, amount
 * and creation time; Lombok @Data supplies accessors.
 */
package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

/** 患者端缴费订单 */
@Data
public class ResPatientPayOrderListVo {
    private String admId;
    private String orderId;
    private String patientId;
    private String doctorName;
    private String deptName;
    private String organName;
    private Integer servType;
    /**
     * Named orderStatus, unlike status in QueryOrderInfoVo, so a name-based copy between them
     * skips it.
     */
    private Integer orderStatus;
    /**
     * Lombok equals compares payAmount with scale, so 5.0 and 5.00 differ.
     */
    private BigDecimal payAmount;
    private Date createTime;
}
