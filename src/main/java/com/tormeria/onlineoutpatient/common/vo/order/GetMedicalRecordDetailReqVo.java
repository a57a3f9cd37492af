/*
 * Requests one follow-up medical record by medicalRecordId.
 */
package com.tormeria.onlineoutpatient.common.vo.order;

import javax.validation.constraints.NotBlank;
import lombok.Data;

/** 随访病历详情请求 */
@Data
public class GetMedicalRecordDetailReqVo {

    @NotBlank(message = "病历id不能为空")
    private String medicalRecordId;
}
