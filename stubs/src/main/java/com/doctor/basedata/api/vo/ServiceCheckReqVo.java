// Stand-in for the outside doctor base-data library: only the members this program calls.
package com.doctor.basedata.api.vo;

import lombok.Data;

/** 医生服务开通校验入参 */
@Data
public class ServiceCheckReqVo {
    private Long organId;
    private Long deptId;
    private Long doctorId;
    private String serviceCode;
}
