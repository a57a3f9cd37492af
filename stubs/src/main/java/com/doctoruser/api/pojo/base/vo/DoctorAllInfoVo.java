// Stand-in for the outside doctor-user library: only the members this program calls.
package com.doctoruser.api.pojo.base.vo;

import lombok.Data;

/** 医生信息 */
@Data
public class DoctorAllInfoVo {
    private String doctorId;
    private String organId;
    private String doctorName;
    private String portrait;
    private String hospitalTitle;
}
