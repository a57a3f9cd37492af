/*
 * Manager-side order search. It filters by appCode, organ, orderSeq, doctor and patient names,
 * status and servType, and by a creation-time window, and can take a chosen list of orderIds.
 */
package com.tormeria.onlineoutpatient.common.dto.order;

import lombok.Data;

import java.util.List;

/** 管理端订单查询条件 */
@Data
public class QueryOrderInfoDTO {
    private String appCode;
    private String organId;
    private String orderSeq;
    private String doctorName;
    private String patientName;
    /**
     * status and servType are boxed Integers, so they can be left null.
     */
    private Integer status;
    private Integer servType;
    /** 下单时间范围，yyyy-MM-dd HH:mm:ss */
    private String startTime;
    private String endTime;
    /** 导出时选中的订单 id，空则按条件导出 */
    private List<String> orderIds;
}
