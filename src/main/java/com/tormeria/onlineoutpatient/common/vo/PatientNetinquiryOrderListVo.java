/*
 * One entry of the patient-side order list. It is enriched with the doctor's name, portrait and
 * title, card and fund details, amounts, a count, voStatus, and expiry and admission times.
 */
package com.tormeria.onlineoutpatient.common.vo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/** 患者端问诊订单列表项 */
@Data
public class PatientNetinquiryOrderListVo {
    private String admId;
    private String doctorId;
    private String organId;
    private Integer servType;
    private Date scheduleDate;
    private String doctorName;
    private String portrait;
    private String titleName;
    private String idCard;
    private String cardNo;
    private String fundType;
    /**
     * payAmount and payPrice are BigDecimal; equals on them also compares scale.
     */
    private BigDecimal payAmount;
    private BigDecimal payPrice;
    private Integer count;
    private Integer voStatus;
    /**
     * expiredTime and nowTime are sent together as Dates, so the two can be compared without
     * another clock.
     */
    private Date expiredTime;
    private Date nowTime;
    private Date admStartTime;
    private Date admEndTime;
}
