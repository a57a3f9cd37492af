/*
 * Row of inquiry_drugstore linking an organ to a pharmaceutical company and to one of its stores,
 * each identified by code and name. xId is generated on insert.
 */
package com.tormeria.onlineoutpatient.core.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.util.Date;

/** 在线药房/药店 */
@Data
@TableName("inquiry_drugstore")
public class InquiryDrugstoreEntity {

    @TableId(type = IdType.ID_WORKER_STR)
    private String xId;
    private Date xCreateTime;
    private Date xUpdateTime;
    private Long xVersion;
    private String xRemark;
    private String organId;
    private String pharmaceuticalCompanyId;
    private String pharmaceuticalCompanyName;
    private String storeCode;
    private String storeName;
}
