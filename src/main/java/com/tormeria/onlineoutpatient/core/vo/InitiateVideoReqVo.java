/*
 * Wraps a single admId String with Lombok accessors.
 */
package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

/** 发起视频问诊请求 */
@Data
public class InitiateVideoReqVo {
    private String admId;
}
