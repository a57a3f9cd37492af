// Stand-in for the outside sysinfo cloud common library: only the members this program calls.
package com.tormeria.sysinfocloudcommon.vo.medical;

import lombok.Data;

/** 病历标签记录入参 */
@Data
public class InsertTagsRecordVo {
    private String hospitalId;
    private String deptId;
    private String medicalRecordId;
    private Integer servType;
}
