// Stand-in for the outside doctor-user library: only the members this program calls.
package com.doctoruser.api.pojo.base.dto.verify;

import lombok.Data;

/** 医生查询条件 */
@Data
public class DocAllInfoDto {
    private String doctorId;
    private String organId;
}
