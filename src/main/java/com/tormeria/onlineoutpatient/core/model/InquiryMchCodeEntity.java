/*
 * Row of inquiry_mch_code mapping an appCode and a hospitalId to a HIS url. xId is a generated
 * string id.
 */
package com.tormeria.onlineoutpatient.core.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.util.Date;

/** 机构商户号及 HIS 配置 */
@Data
@TableName("inquiry_mch_code")
public class InquiryMchCodeEntity {

    @TableId(type = IdType.ID_WORKER_STR)
    private String xId;
    private Date xCreateTime;
    private Date xUpdateTime;
    private Long xVersion;
    private String xRemark;
    private String appCode;
    private String hospitalId;
    private String hisUrl;
}
