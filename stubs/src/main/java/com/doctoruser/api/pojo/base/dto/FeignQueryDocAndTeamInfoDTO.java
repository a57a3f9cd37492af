// Stand-in for the outside doctor-user library: only the members this program calls.
package com.doctoruser.api.pojo.base.dto;

import com.doctoruser.api.pojo.base.dto.verify.DocAllInfoDto;
import java.util.List;
import lombok.Data;

/** 批量查询医生与团队入参 */
@Data
public class FeignQueryDocAndTeamInfoDTO {
    private List<DocAllInfoDto> doctorDTOs;
    private List<String> teamIds;
}
