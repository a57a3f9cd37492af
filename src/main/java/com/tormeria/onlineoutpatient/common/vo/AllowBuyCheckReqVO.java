/*
 * Input for the pre-order eligibility check: cardNo, patient, doctor, department, organ and
 * servType.
 */
package com.tormeria.onlineoutpatient.common.vo;

import lombok.Data;

/** 下单前合法性校验请求 */
@Data
public class AllowBuyCheckReqVO {
    private String cardNo;
    private String patientId;
    private String doctorId;
    private String deptId;
    private String organId;
    private Integer servType;
}
