/*
 * Row of his_business_url giving an organ's HIS front-end url, with status 1 marking the enabled
 * entry; the id is an auto-increment.
 */
package com.tormeria.onlineoutpatient.core.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/** HIS 前置机域名配置 */
@Data
@TableName("his_business_url")
public class HisBusinessUrlEntity {

    @TableId(type = IdType.AUTO)
    private Long id;
    private String organCode;
    private String hisFrontUrl;
    /** 1 启用 */
    private Byte status;
}
