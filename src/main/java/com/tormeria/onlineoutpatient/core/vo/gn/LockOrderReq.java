/*
 * Six String fields for a lock request, two of them fees, with Lombok accessors.
 */
package com.tormeria.onlineoutpatient.core.vo.gn;

import lombok.Data;

/** HIS 锁号/预结算入参 */
@Data
public class LockOrderReq {
    private String scheduleCode;
    private String cardNo;
    private String orderId;
    /**
     * regFee and medicalFee are text, so amounts go in and out as strings such as "12.50".
     */
    private String regFee;
    private String medicalFee;
    private String timeArrangeNo;
}
