/*
 * Three String filters, doctorId, patientId and organId, with Lombok-generated accessors.
 */
package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

/** 医生IM患者问诊单查询条件 */
@Data
public class GetIMPatientAdmissionVoReq {
    private String doctorId;
    private String patientId;
    private String organId;
}
