/*
 * Request data holding an admission id and the doctor's opinion text to add.
 */
package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

/** 新增医生会诊意见请求 */
@Data
public class AddDoctorMedicalOpinionReqVo {
    private String admId;
    private String medicalOpinion;
}
