/*
 * Row of inquiry_order for one consultation order. It holds the payment identifiers and channel,
 * the organ, doctor and patient, the service type and time, the status and amounts, and the
 * insurance cost split. It also keeps the schedule slot, the HIS appointment ids, and the pay and
 * refund bill ids.
 */
package com.tormeria.onlineoutpatient.core.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

/** 问诊订单 */
@Data
@TableName("inquiry_order")
public class OrderEntity {

    @TableId(type = IdType.ID_WORKER_STR)
    private String xId;
    private Date xCreateTime;
    private Date xUpdateTime;
    private Long xVersion;
    private String xRemark;
    private String orderSeq;
    private String dealSeq;
    private String merchantId;
    private String bankTradeNo;
    private String appCode;
    private String organId;
    private String hospitalId;
    private String hospitalName;
    private Long deptId;
    private String deptName;
    private String doctorId;
    private String doctorName;
    private Integer doctorType;
    private String patientId;
    private String patientUserId;
    private String idCard;
    private String medicalRecordId;
    private Integer servType;
    private Integer servTime;
    private Integer totalNum;
    /** 订单状态，见 OrderStatusEnum */
    private Integer status;
    /**
     * price is a String while payAmount is a BigDecimal, so convert before comparing the two.
     */
    private String price;
    private BigDecimal payAmount;
    private String payMethod;
    private Date paymentTime;
    private Date refundTime;
    /**
     * These cost fields are Strings, so any arithmetic on them needs parsing first.
     */
    private String totCost;
    private String ownCost;
    private String pubCost;
    private String payCost;
    private String fundType;
    private Integer hospFlag;
    private String smallProgramSource;
    private Integer keepOrder;
    private Integer isTestOrder;
    /**
     * scheduleId is a String while ScheduleRecordEntity.id is a Long, so matching the two needs a
     * conversion.
     */
    private String scheduleId;
    private Date scheduleDate;
    private String scheduleStartTime;
    private String scheduleEndTime;
    private String scheduleRange;
    private String clinicCode;
    private String appointId;
    private String hisScheduleId;
    private String invoiceNo;
    private String billPayId;
    private String billRefundId;
}
