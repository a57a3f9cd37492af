/*
 * Response pairing an admission id with the doctor's medical opinion.
 */
package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

/** 医生会诊意见 */
@Data
public class DoctorMedicalOpinionVoRes {
    private String medicalOpinion;
    private String admId;
}
