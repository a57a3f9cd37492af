/*
 * Request with two required ids and two optional ones; the javax.validation constraints take
 * effect only where the object is validated, such as through @Valid.
 */
package com.tormeria.onlineoutpatient.core.vo;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/** HIS 历史病历查询请求 */
@Data
public class HisMedicalsReqVo {
    @NotBlank(message = "患者ID不能为空")
    private String patientId;
    @NotBlank(message = "医生ID不能为空")
    private String doctorId;
    /**
     * appCode and hospitalId carry no constraint and may arrive null.
     */
    private String appCode;
    private String hospitalId;
}
