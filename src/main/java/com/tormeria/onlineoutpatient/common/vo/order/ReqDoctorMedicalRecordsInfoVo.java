/*
 * Requests the detail of one visit by admId.
 */
package com.tormeria.onlineoutpatient.common.vo.order;

import javax.validation.constraints.NotBlank;
import lombok.Data;

/** 医生端就诊详情请求 */
@Data
public class ReqDoctorMedicalRecordsInfoVo {

    @NotBlank(message = "就诊id不能为空")
    private String admId;
}
