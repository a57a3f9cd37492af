/*
 * Status codes for the patient-side consultation list, plus a mapping from an order status and an
 * admission status to one of them.
 */
package com.tormeria.onlineoutpatient.core.common.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

import java.math.BigDecimal;
import java.util.Date;

/** 患者端问诊列表展示状态(前端状态编号) */
@Getter
@AllArgsConstructor
public enum PatientNetinquiryOrderStatusEnum {
    TOPAY(1, "待支付"),
    TO_CONSULTATION(2, "待接诊"),
    TO_REPORT(3, "待报到"),
    IN_CONSULTATION(4, "问诊中"),
    FINISH_NOT_EVALUATED(5, "已完成"),
    ADMISSION_NOT_HANDLE(6, "已失效"),
    CANCEL(7, "已取消"),
    PASS_NUMBER(8, "已过号");

    private final Integer value;
    private final String desc;

    /** 由订单状态和就诊状态得出展示状态，无法对应时返回 null */
    public static Integer getPatientNetinquiryOrderListVoStatus(Integer orderStatus, Integer admStatus, BigDecimal payAmount, Date scheduleDate) {
        // Order status is checked first: unpaid (0) maps to 1 and cancelled (-1) maps to 7,
        // whatever the admission status.
        if (OrderStatusEnum.TOPAY.getValue().equals(orderStatus)) {
            return TOPAY.value;
        }
        if (OrderStatusEnum.CANCEL.getValue().equals(orderStatus)) {
            return CANCEL.value;
        }
        // Otherwise the admission status is matched against each constant. For example, with order
        // 1, admission 16 gives 3, admission 13 gives 5, and admission 18 falls to the default 6.
        for (AdmissionStatusEnum a : AdmissionStatusEnum.values()) {
            if (!a.getValue().equals(admStatus)) {
                continue;
            }
            switch (a) {
                case TO_BE_RECEIVED: return TO_CONSULTATION.value;
                case WAIT_ADMISSION: return TO_REPORT.value;
                case IN_CONSULTATION: return IN_CONSULTATION.value;
                case PASSNUMBER: return PASS_NUMBER.value;
                case FINISH_APPLY: case FINISH_TIME_OUT: case FINISH_APPLY_REVIEWED:
                case REFERRAL: case REFERRAL_MANAGER: case REFERRAL_MANAGER_FINISH:
                    return FINISH_NOT_EVALUATED.value;
                default: return ADMISSION_NOT_HANDLE.value;
            }
        }
        // A null or unlisted admission status, such as 0, matches no constant and yields null.
        return null;
    }
}
