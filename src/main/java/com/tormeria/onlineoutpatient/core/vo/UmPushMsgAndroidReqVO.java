/*
 * Android push request: app credentials, alias targeting, title, text and a String map of extras,
 * with Lombok accessors.
 */
package com.tormeria.onlineoutpatient.core.vo;

import java.util.Map;

import lombok.Data;

/** 友盟安卓推送请求 */
@Data
public class UmPushMsgAndroidReqVO {
    /**
     * Names and types match UmPushMsgIOSReqVo exactly, so a name-based copy fills either from the
     * other.
     */
    private String appKey;
    private String appMasterSecret;
    private String aliasType;
    private String alias;
    private String title;
    private String text;
    /**
     * extra is null until set, so adding entries needs a map assigned first.
     */
    private Map<String, String> extra;
}
