/*
 * A doctor's service settings: price as a BigDecimal, plus dailyLimit, numLimit and servTime as
 * Integers.
 */
package com.tormeria.onlineoutpatient.common.vo;

import java.math.BigDecimal;

import lombok.Data;

/** 医生服务配置 */
@Data
public class ServiceConfigVo {
    private BigDecimal price;
    private Integer dailyLimit;
    private Integer numLimit;
    private Integer servTime;
}
