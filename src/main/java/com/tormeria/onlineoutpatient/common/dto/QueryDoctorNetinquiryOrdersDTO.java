/*
 * Doctor-side order list request in which admStatus and pageNum must be present, while appCode,
 * doctorId, servType and pageSize may be null.
 */
package com.tormeria.onlineoutpatient.common.dto;

import javax.validation.constraints.NotNull;

import lombok.Data;

/** 医生端问诊订单列表请求 */
@Data
public class QueryDoctorNetinquiryOrdersDTO {
    private String appCode;
    private String doctorId;
    private Integer servType;
    @NotNull(message = "就诊状态不能为空")
    private Integer admStatus;
    @NotNull(message = "页码不能为空")
    private Integer pageNum;
    private Integer pageSize;
}
