/*
 * Three fields, appCode, relOrganId and a boxed organType, with Lombok accessors.
 */
package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

/** 互联网医院信息 */
@Data
public class InternetHospitalEntity {
    private String appCode;
    private String relOrganId;
    private Integer organType;
}
