/*
 * Row of mobile_benefit_package recording a benefit package bought by a phone and user under an
 * order and product, with integer timeLimit and used fields.
 */
package com.tormeria.onlineoutpatient.core.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.util.Date;

/** 移动权益包 */
@Data
@TableName("mobile_benefit_package")
public class MobileBenefitPackageEntity {

    @TableId(type = IdType.ID_WORKER_STR)
    private String xId;
    private Date xCreateTime;
    private Date xUpdateTime;
    private Long xVersion;
    private String xRemark;
    private String phone;
    private String userId;
    private String orderId;
    private String productId;
    private Integer timeLimit;
    private Integer used;
}
