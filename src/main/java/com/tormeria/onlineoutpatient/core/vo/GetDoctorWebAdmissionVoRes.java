package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

/** 医生端历史问诊记录 */
@Data
public class GetDoctorWebAdmissionVoRes {
}
