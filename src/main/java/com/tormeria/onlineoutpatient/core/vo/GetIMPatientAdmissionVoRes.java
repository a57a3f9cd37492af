package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

/** 医生IM患者问诊单 */
@Data
public class GetIMPatientAdmissionVoRes {
    private String admId;
}
