// Stand-in for the outside sysinfo cloud common library: only the members this program calls.
package com.tormeria.sysinfocloudcommon.vo.medical;

import lombok.Data;

/** 保存动态病历入参 */
@Data
public class SavePatientDynamicMedicalReqVo {
    private String appCode;
    private String hospitalId;
    private Integer servType;
    private String patientId;
    private String description;
    private String medicalDetail;
    private String medicalUserFills;
}
