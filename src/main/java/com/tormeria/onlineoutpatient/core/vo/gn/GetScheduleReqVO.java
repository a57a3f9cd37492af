/*
 * Three Strings, bgDate, edDate and locCode, with no format check here.
 */
package com.tormeria.onlineoutpatient.core.vo.gn;

import lombok.Data;

/** HIS 查询号源入参 */
@Data
public class GetScheduleReqVO {
    private String bgDate;
    private String edDate;
    private String locCode;
}
