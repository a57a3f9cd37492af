// Stand-in for the outside doctor-user library: only the members this program calls.
package com.doctoruser.api.pojo.base.dto;

import lombok.Data;

/** 医生基础信息 */
@Data
public class DoctorBaseInfoDTO {
    private String organId;
    private String organName;
    private String deptName;
    private String doctorName;
    private String portrait;
    private String profession;
    private String titleName;
}
