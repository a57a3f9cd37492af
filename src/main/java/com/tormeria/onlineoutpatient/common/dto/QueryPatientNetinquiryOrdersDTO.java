/*
 * Patient-side order list request in which statusNum and pageNum are required by @NotNull. userId,
 * patientId, benefitPhone, appCode, servType and pageSize are optional filters.
 */
package com.tormeria.onlineoutpatient.common.dto;

import javax.validation.constraints.NotNull;

import lombok.Data;

/** 患者端问诊订单列表请求 */
@Data
public class QueryPatientNetinquiryOrdersDTO {
    private String userId;
    private String patientId;
    private String benefitPhone;
    private String appCode;
    private Integer servType;
    @NotNull(message = "状态编号不能为空")
    private Integer statusNum;
    /**
     * orderStatus and admStatus are Strings here, whereas QuiryPatientNetinquiryOrderDTO holds
     * both as Integers.
     */
    private String orderStatus;
    private String admStatus;
    @NotNull(message = "页码不能为空")
    private Integer pageNum;
    private Integer pageSize;
}
