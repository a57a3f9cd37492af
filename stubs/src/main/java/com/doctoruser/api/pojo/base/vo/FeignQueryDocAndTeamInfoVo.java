// Stand-in for the outside doctor-user library: only the members this program calls.
package com.doctoruser.api.pojo.base.vo;

import java.util.List;
import lombok.Data;

/** 批量查询医生与团队出参 */
@Data
public class FeignQueryDocAndTeamInfoVo {
    private List<DoctorAllInfoVo> doctorInfos;
}
