/*
 * Minimal patient_admission row with an auto-increment id and a remark string.
 */
package com.tormeria.onlineoutpatient.core.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/** 患者就诊测试记录 */
@Data
@TableName("patient_admission")
public class PatientAdmission {

    @TableId(type = IdType.AUTO)
    private Long id;
    private String remark;
}
