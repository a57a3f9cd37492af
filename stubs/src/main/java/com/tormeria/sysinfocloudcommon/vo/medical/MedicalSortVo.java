// Stand-in for the outside sysinfo cloud common library: only the members this program calls.
package com.tormeria.sysinfocloudcommon.vo.medical;

import lombok.Data;

/** 病历填写项 */
@Data
public class MedicalSortVo {
    private String name;
    private String value;
    private Integer sort;
}
