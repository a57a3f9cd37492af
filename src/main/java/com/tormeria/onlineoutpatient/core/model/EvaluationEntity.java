/*
 * Row of inquiry_evaluation that ties one evaluation to a consultation through admId and carries a
 * display byte flag.
 */
package com.tormeria.onlineoutpatient.core.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.util.Date;

/** 问诊评价 */
@Data
@TableName("inquiry_evaluation")
public class EvaluationEntity {

    @TableId(type = IdType.ID_WORKER_STR)
    private String xId;
    private Date xCreateTime;
    private Date xUpdateTime;
    private Long xVersion;
    private String xRemark;
    private String admId;
    private Byte display;
}
