/*
 * Row of the patient table with identity, card, contact, insurance and patient-type fields, keyed
 * by a generated string xId.
 */
package com.tormeria.onlineoutpatient.core.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.util.Date;

/** 患者 */
@Data
@TableName("patient")
public class PatientEntity {

    @TableId(type = IdType.ID_WORKER_STR)
    private String xId;
    private Date xCreateTime;
    private Date xUpdateTime;
    private Long xVersion;
    private String xRemark;
    private String userId;
    private String patientName;
    private Integer gender;
    private String idcard;
    private String credTypeCode;
    private String birthDates;
    private String accountPhone;
    private String telphone;
    private String address;
    private String cardNo;
    /**
     * The explicit column name is needed because the default camel-to-underscore mapping would
     * turn medicalNO into medical_n_o rather than medical_no.
     */
    @TableField("medical_no")
    private String medicalNO;
    private String fundType;
    private String pactCode;
    private Integer patientType;
}
