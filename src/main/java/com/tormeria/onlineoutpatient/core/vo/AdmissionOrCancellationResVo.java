package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

/** HIS 接诊或取消接诊结果 */
@Data
public class AdmissionOrCancellationResVo {
}
