// Stand-in for the outside doctor-user library: only the members this program calls.
package com.doctoruser.api.pojo.vo.basedata.organization;

import lombok.Data;

/** 机构详情 */
@Data
public class QueryOrganDetailVO {
    private Integer isPublic;
}
