/*
 * Filters for order statistics: organId, a boxed servType and a date range.
 */
package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

/** 管理端订单统计查询条件 */
@Data
public class OrderListForCountReqVo {
    private String organId;
    private Integer servType;
    /** 日期范围，yyyy-MM-dd，含两端 */
    private String startTime;
    /**
     * Upper end of the range described on startTime; as a String it is neither parsed nor checked
     * here.
     */
    private String endTime;
}
