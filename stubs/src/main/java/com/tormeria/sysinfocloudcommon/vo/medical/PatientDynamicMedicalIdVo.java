// Stand-in for the outside sysinfo cloud common library: only the members this program calls.
package com.tormeria.sysinfocloudcommon.vo.medical;

import lombok.Data;

/** 动态病历 id */
@Data
public class PatientDynamicMedicalIdVo {
    private String id;
}
