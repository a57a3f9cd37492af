/*
 * Asks for the schedule slots of a doctor in one organ and department for a given servType.
 */
package com.tormeria.onlineoutpatient.common.dto.order;

import lombok.Data;

/** 查询号源请求 */
@Data
public class QueryNoSourceDto {
    private String doctorId;
    private String organId;
    private String deptId;
    private Integer servType;
}
