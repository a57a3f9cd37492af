// Stand-in for the outside sysinfo cloud common library: only the members this program calls.
package com.tormeria.sysinfocloudcommon.vo.medical;

import java.util.Date;
import lombok.Data;

/** 患者动态病历 */
@Data
public class PatientDynamicMedicalEntityVo {
    private String xId;
    private Integer servType;
    private String hospitalId;
    private String deptId;
    private String description;
    private String tags;
    private String medicalDetail;
    private Date xUpdateTime;
}
