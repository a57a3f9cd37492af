/*
 * Seven String fields of a consult notification, all kept as text.
 */
package com.tormeria.onlineoutpatient.core.vo.mobile;

import lombok.Data;

/** 移动权益包问诊数据通知 */
@Data
public class NotifyConsultDataVo {

    private String activateOrderId;
    private String productId;
    private String patientId;
    private String consultOrderNo;
    private String status;
    private String expertName;
    /**
     * orderDate is a String, so nothing parses it here.
     */
    private String orderDate;
}
