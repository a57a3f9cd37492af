/*
 * Request body that names the admission a doctor takes, by its admId.
 */
package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

/** 医生接诊请求 */
@Data
public class DoctorAdmissionVoReq {
    private String admId;
}
