/*
 * Returned once an order is created: order, deal and order sequence ids, creation time, service
 * name, prices and costs, and the hospital, department, doctor and time slot of the schedule.
 */
package com.tormeria.onlineoutpatient.common.dto.order;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/** 创建订单返回 */
@Data
public class OrderCreateResponseDTO {
    private String orderId;
    private String dealSeq;
    private String orderSeq;
    /**
     * Lombok derives getXCreateTime and setXCreateTime from this field name.
     */
    private Date xCreateTime;
    private String serviceName;
    /**
     * payAmount and payPrice are BigDecimal, while price and ownCost are Strings.
     */
    private BigDecimal payAmount;
    private BigDecimal payPrice;
    private String price;
    private String ownCost;
    private String hospitalName;
    private String deptName;
    private String docName;
    private String scheduleDate;
    private String scheduleStartTime;
    private String scheduleEndTime;
    private String scheduleRange;
}
