/*
 * Patient name and idcard as two Strings with Lombok accessors.
 */
package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

/** 患者信息 */
@Data
public class ResPatientInformationVo {
    private String patientName;
    private String idcard;
}
