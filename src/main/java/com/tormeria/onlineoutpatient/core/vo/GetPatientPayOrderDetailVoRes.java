/*
 * Detail view of one paid order joining doctor, department, organName, patient and card data;
 * Lombok @Data generates accessors and equality over the thirteen fields.
 */
package com.tormeria.onlineoutpatient.core.vo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/** 患者端缴费订单详情 */
@Data
public class GetPatientPayOrderDetailVoRes {
    private String doctorName;
    private String deptName;
    private String orderId;
    /**
     * The field is spelled severType, so its accessors are getSeverType and setSeverType, and a
     * copy matched by property name from a servType source leaves it null.
     */
    private Integer severType;
    private Integer orderStatus;
    /**
     * Lombok equals uses BigDecimal.equals, which counts scale, so payAmount 1.0 against 1.00
     * makes two otherwise equal objects unequal.
     */
    private BigDecimal payAmount;
    private Date createTime;
    private String cardNo;
    private String patientName;
    private Integer patientAge;
    private Integer patientGender;
    private String organName;
    private String cardNoTypeName;
}
