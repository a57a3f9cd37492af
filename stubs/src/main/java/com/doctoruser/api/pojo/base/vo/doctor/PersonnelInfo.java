// Stand-in for the outside doctor-user library: only the members this program calls.
package com.doctoruser.api.pojo.base.vo.doctor;

import lombok.Data;

/** 医生个人信息 */
@Data
public class PersonnelInfo {
    private String doctorId;
    private String portrait;
    private String organName;
    private Long deptId;
    private String deptName;
}
