/*
 * Paged request for the online outpatient orders of one organ, optionally narrowed to a single
 * patient.
 */
package com.tormeria.onlineoutpatient.common.vo.order;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import lombok.Data;

/** 患者网络门诊订单列表请求 */
@Data
public class PatientNetOrdersReq {

    @NotBlank(message = "机构id不能为空")
    private String organId;
    /** 不传则列出机构下全部订单 */
    private String patientId;
    @NotNull(message = "页码不能为空")
    private Integer pageNum;
    @NotNull(message = "每页条数不能为空")
    private Integer pageSize;
}
