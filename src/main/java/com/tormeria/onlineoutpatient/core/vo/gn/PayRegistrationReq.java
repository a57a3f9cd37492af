/*
 * Payment request with appointment, channel, flow and card ids, fees split into three Strings, and
 * a nested PayRegistrationMsg.
 */
package com.tormeria.onlineoutpatient.core.vo.gn;

import lombok.Data;

/** HIS 挂号支付入参 */
@Data
public class PayRegistrationReq {
    private String appointId;
    private String payChannel;
    private String flowNo;
    private String cardNo;
    private String patientId;
    private String regFee;
    /**
     * respMsg is a nested object that stays null until one is assigned.
     */
    private PayRegistrationMsg respMsg;
    /**
     * medicalPersonPay, medicalSocietyPay and ownPay are Strings, so any sum of them needs parsing
     * first.
     */
    private String medicalPersonPay;
    private String medicalSocietyPay;
    private String ownPay;
    private String payOrdId;
    private String medicareDetail;
}
