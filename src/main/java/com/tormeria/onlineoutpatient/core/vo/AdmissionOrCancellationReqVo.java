/*
 * Request carrying a clinic code and the ynSee value for an HIS admission or cancellation call.
 */
package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

/** HIS 接诊或取消接诊请求 */
@Data
public class AdmissionOrCancellationReqVo {
    private String clinicCode;
    private String ynSee;
}
