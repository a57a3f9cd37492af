/*
 * Confirmation data after payment: doctor, department, order, amount, time, pay method and patient
 * name, with Lombok accessors.
 */
package com.tormeria.onlineoutpatient.core.vo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/** 患者端缴费支付成功信息 */
@Data
public class GetPatientPaySuccessInfoVoRes {
    private String doctorName;
    private String deptName;
    private String orderId;
    /**
     * Spelled severType here too, so by name it pairs with GetPatientPayOrderDetailVoRes and not
     * with servType fields.
     */
    private Integer severType;
    private Integer orderStatus;
    private BigDecimal payAmount;
    private Date createTime;
    private String payMethod;
    private String patientName;
}
