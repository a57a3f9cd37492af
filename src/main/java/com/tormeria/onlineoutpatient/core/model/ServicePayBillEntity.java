/*
 * Row of service_pay_bill tracking one payment and its refund: trade numbers, channel, goods, the
 * ordered, dealt and refunded amounts, status and timestamps.
 */
package com.tormeria.onlineoutpatient.core.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

/** 医服支付/退款账单 */
@Data
@TableName("service_pay_bill")
public class ServicePayBillEntity {

    /**
     * The key is a field named id rather than xId, and createTime and updateTime replace the
     * x-prefixed audit fields used by the other entities.
     */
    @TableId(type = IdType.ID_WORKER_STR)
    private String id;
    private String appCode;
    private String applyCode;
    private String organId;
    private String organName;
    private String serviceCode;
    private String workServiceCode;
    private String outTradeNo;
    private String tradeNo;
    private String dealTradeNo;
    private String refundNo;
    private String payChannel;
    private String goodsInfo;
    private BigDecimal orderAmount;
    private BigDecimal dealAmount;
    private BigDecimal refundAmount;
    /** 账单状态，见 PayBillStatusEnum */
    private Integer status;
    private String tradeStatus;
    private Date tradeTime;
    private Date refundTime;
    private Date createTime;
    private Date updateTime;
}
