/*
 * Push settings for one userType and deviceType, with app credentials and template codes; Lombok
 * @Data supplies accessors.
 */
package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

/** 推送配置 */
@Data
public class PushConfigurationDetailVO {
    private String userType;
    private String deviceType;
    private String appKey;
    private String appMasterSecret;
    private String signCode;
    /**
     * doctorCode and patientCode share names and types with PushConfigSignCodeDetailVO, so a
     * name-based copy fills that class from this one.
     */
    private String doctorCode;
    private String patientCode;
}
