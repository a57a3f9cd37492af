// Stand-in for the outside doctor-user library: only the members this program calls.
package com.doctoruser.api.pojo.dto.organization;

import lombok.Data;

/** 查询机构详情入参 */
@Data
public class QueryOrganDetailDTO {
    private Integer organId;
}
