package com.tormeria.onlineoutpatient.common.dto.iminform;

import lombok.Data;

/** IM问诊信息 */
@Data
public class AdmissionInfo {
}
