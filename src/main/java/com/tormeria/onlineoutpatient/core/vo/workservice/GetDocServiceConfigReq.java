/*
 * Four filters: organId, doctorId, deptId as a String and a boxed servType.
 */
package com.tormeria.onlineoutpatient.core.vo.workservice;

import lombok.Data;

/** 医生服务配置查询请求 */
@Data
public class GetDocServiceConfigReq {

    private String organId;
    private String doctorId;
    private String deptId;
    private Integer servType;
}
