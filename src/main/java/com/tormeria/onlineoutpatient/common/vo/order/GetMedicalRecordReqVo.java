/*
 * Requests a patient's follow-up medical records. patientId must not be blank once the object is
 * validated.
 */
package com.tormeria.onlineoutpatient.common.vo.order;

import javax.validation.constraints.NotBlank;
import lombok.Data;

/** 随访病历列表请求 */
@Data
public class GetMedicalRecordReqVo {

    @NotBlank(message = "患者id不能为空")
    private String patientId;
}
