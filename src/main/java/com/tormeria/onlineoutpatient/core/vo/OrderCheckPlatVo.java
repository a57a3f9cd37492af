/*
 * Wraps a single String, treNo, with Lombok accessors.
 */
package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

/** 监管平台订单校验参数 */
@Data
public class OrderCheckPlatVo {
    private String treNo;
}
