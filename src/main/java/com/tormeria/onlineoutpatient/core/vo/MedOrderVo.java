/*
 * Order view holding order, patient, doctor, department, hospital, type, status and amount fields,
 * with Lombok accessors.
 */
package com.tormeria.onlineoutpatient.core.vo;

import java.math.BigDecimal;

import lombok.Data;

/** 医药云复诊订单详情：订单字段按名从 OrderEntity 复制 */
@Data
public class MedOrderVo {
    /**
     * Filled by a copy matched on property names, so each field here must keep its source's name
     * and a compatible type; a renamed field stays null with no error.
     */
    private String orderSeq;
    private String patientId;
    private String patientName;
    private String doctorId;
    private String doctorName;
    private String deptName;
    private String hospitalName;
    private Integer servType;
    private Integer status;
    private BigDecimal payAmount;
}
