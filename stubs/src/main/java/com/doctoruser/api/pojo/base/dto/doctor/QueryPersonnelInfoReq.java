// Stand-in for the outside doctor-user library: only the members this program calls.
package com.doctoruser.api.pojo.base.dto.doctor;

import lombok.Data;

/** 查询医生个人信息入参 */
@Data
public class QueryPersonnelInfoReq {
    private String doctorId;
}
