/*
 * Row of service_merchant_config holding, for each appCode and hospital, the business system
 * sequence, apply name, merchant sequence and applyKey.
 */
package com.tormeria.onlineoutpatient.core.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.util.Date;

/** 医服商户配置 */
@Data
@TableName("service_merchant_config")
public class ServiceMerchantConfigEntity {

    @TableId(type = IdType.ID_WORKER_STR)
    private String xId;
    private Date xCreateTime;
    private Date xUpdateTime;
    private Long xVersion;
    private String xRemark;
    private String appCode;
    private String hospitalId;
    private String bizSysSeq;
    private String applyName;
    private String merchantSeq;
    private String applyKey;
}
