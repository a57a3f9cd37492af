/*
 * Row of inquiry_service_config holding one doctor's service settings for each organ, department
 * and serviceCode: price, session time, count limits and order time.
 */
package com.tormeria.onlineoutpatient.core.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

/** 医生问诊服务配置 */
@Data
@TableName("inquiry_service_config")
public class InquiryServiceConfigEntity {

    @TableId(type = IdType.ID_WORKER_STR)
    private String xId;
    private Date xCreateTime;
    private Date xUpdateTime;
    private Long xVersion;
    private String xRemark;
    private String organId;
    private Long deptId;
    private String doctorId;
    private String serviceCode;
    /**
     * BigDecimal keeps the price exact, whereas the order table stores its price as a String.
     */
    private BigDecimal price;
    private Integer servTime;
    private Integer numLimit;
    /** 当日接单上限，-1 为不限 */
    private Integer dailyLimit;
    private Integer orderTime;
}
