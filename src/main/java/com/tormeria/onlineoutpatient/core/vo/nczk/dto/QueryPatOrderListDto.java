/*
 * Patient order list row: admission, order and record ids, statuses, doctor and patient, drugs
 * text, pharmacy names and creation time; Lombok @Data supplies accessors.
 */
package com.tormeria.onlineoutpatient.core.vo.nczk.dto;

import lombok.Data;

import java.util.Date;

/** 保供患者问诊列表项 */
@Data
public class QueryPatOrderListDto {
    /**
     * Ten fields here share names and types with ZkFbImInfoListResVo, so a name-based copy fills
     * that class completely from this one.
     */
    private String admId;
    private String orderId;
    private String uniqueId;
    private String medicalRecordId;
    /** 开方状态，见 ZkPatPreOrderStatusEnum */
    private String preStatus;
    /**
     * admStatus is a boxed Integer while preStatus is a String, so the two need different
     * comparisons.
     */
    private Integer admStatus;
    private String doctorId;
    private String doctorName;
    private String patientId;
    private String patientName;
    private Integer gender;
    /**
     * drugs holds all drug text in one String.
     */
    private String drugs;
    private String pharmaceuticalCompanyName;
    private String storeName;
    private Date createTime;
}
