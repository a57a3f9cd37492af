/*
 * Pairs an admId with the doctor's medicalOpinion text for one consultation.
 */
package com.tormeria.onlineoutpatient.common.dto;

import lombok.Data;

/** 医生会诊参数 */
@Data
public class MedicalOpinionDto {
    private String admId;
    private String medicalOpinion;
}
