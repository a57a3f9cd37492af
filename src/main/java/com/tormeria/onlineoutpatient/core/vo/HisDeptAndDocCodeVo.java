/*
 * Department and doctor codes and names as four Strings with Lombok accessors.
 */
package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

/** HIS 科室和医生编码 */
@Data
public class HisDeptAndDocCodeVo {
    private String deptCode;
    private String deptName;
    private String doctorCode;
    private String doctorName;
}
