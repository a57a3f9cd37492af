/*
 * Requests a doctor's visit records for one patient. Both doctorId and patientId must be non-blank
 * once the object is validated.
 */
package com.tormeria.onlineoutpatient.common.vo.order;

import javax.validation.constraints.NotBlank;
import lombok.Data;

/** 医生端就诊记录列表请求 */
@Data
public class ReqDoctorMedicalRecordsVo {

    @NotBlank(message = "医生id不能为空")
    private String doctorId;
    @NotBlank(message = "患者id不能为空")
    private String patientId;
}
