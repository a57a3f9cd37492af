/*
 * Wraps a PatientDynamicMedicalEntityVo together with the clinicNo and patientId it is recorded
 * against in HIS.
 */
package com.tormeria.onlineoutpatient.common.vo;

import com.tormeria.sysinfocloudcommon.vo.medical.PatientDynamicMedicalEntityVo;

import lombok.Data;

/** HIS门诊电子病历新增请求 */
@Data
public class AddRecordReqVO {
    private PatientDynamicMedicalEntityVo medicalEntityVo;
    private String clinicNo;
    private String patientId;
}
