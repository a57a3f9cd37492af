/*
 * Row of his_business_config holding a hisConfig string for each organCode and businessCode pair;
 * the id is a database auto-increment.
 */
package com.tormeria.onlineoutpatient.core.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/** HIS 前置机业务接口配置 */
@Data
@TableName("his_business_config")
public class HisBusinessConfigEntity {

    @TableId(type = IdType.AUTO)
    private Long id;
    private String organCode;
    private String businessCode;
    private String hisConfig;
}
