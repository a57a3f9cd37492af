/*
 * Two String codes, doctorCode and patientCode, with Lombok accessors.
 */
package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

/** 短信推送模板编码 */
@Data
public class PushConfigSignCodeDetailVO {
    private String doctorCode;
    private String patientCode;
}
