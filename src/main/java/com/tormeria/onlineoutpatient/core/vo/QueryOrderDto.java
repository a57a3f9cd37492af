/*
 * Three String filters, appCode and a creation-time range, none parsed here.
 */
package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

/** 订单查询条件 */
@Data
public class QueryOrderDto {
    private String appCode;
    private String createTimeStart;
    private String createTimeEnd;
}
