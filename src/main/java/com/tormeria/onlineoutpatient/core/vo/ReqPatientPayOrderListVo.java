/*
 * Request whose organId must be non-blank when validated; patientId carries no constraint.
 */
package com.tormeria.onlineoutpatient.core.vo;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/** 患者端缴费订单列表请求 */
@Data
public class ReqPatientPayOrderListVo {
    /**
     * Rejects null, "" and whitespace-only values with this message, only when validation runs.
     */
    @NotBlank(message = "机构ID不能为空")
    private String organId;
    /** 不传则列出机构下全部订单 */
    private String patientId;
}
