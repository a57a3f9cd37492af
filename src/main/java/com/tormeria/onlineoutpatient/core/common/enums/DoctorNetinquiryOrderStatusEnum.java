/*
 * Status codes for the doctor-side consultation list. They are numbered 1 to 11 independently of
 * AdmissionStatusEnum, so the same number means different things in the two enums.
 */
package com.tormeria.onlineoutpatient.core.common.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** 医生端问诊列表展示状态 */
@Getter
@AllArgsConstructor
public enum DoctorNetinquiryOrderStatusEnum {
    TO_CONSULTATION(1, "待接诊"),
    IN_CONSULTATION(2, "问诊中"),
    END_CONSULTATION(3, "已完成"),
    REQUEST_REFUND(4, "已失效"),
    REFUSE_ADMISSION(5, "已拒绝"),
    ADMISSION_NOT_HANDLE(6, "过期失效"),
    ZERO_REFUSE_REFUND(7, "0元订单已关闭"),
    TO_BE_RECEIVED_REFUND(8, "待接诊退款"),
    REFERRAL(9, "已转诊"),
    PASS_NUMBER(10, "已过号"),
    ADMIN_REFUNDED(11, "管理端已退款");

    private final Integer value;
    private final String desc;
}
