/*
 * Queries HIS reports for an admId and patientId between beginTime and endTime, both given as
 * strings.
 */
package com.tormeria.onlineoutpatient.common.vo;

import lombok.Data;

/** HIS检验检查查询请求 */
@Data
public class ReportReq {
    private String admId;
    private String patientId;
    private String beginTime;
    private String endTime;
}
