/*
 * Admission status codes with labels, compared by value against stored statuses.
 */
package com.tormeria.onlineoutpatient.core.common.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** 就诊(问诊)状态，0 为下单未支付 */
@Getter
@AllArgsConstructor
public enum AdmissionStatusEnum {
    /**
     * 1, 2, 16 and 17 are treated as active by the duplicate-order check, and 1, 2, 16 and 17 each
     * map to their own patient list status.
     */
    TO_BE_RECEIVED(1, "待接诊"),
    IN_CONSULTATION(2, "问诊中"),
    FINISH_APPLY(3, "已完成"),
    FINISH_TIME_OUT(4, "超时自动完成"),
    FINISH_APPLY_REVIEWED(5, "已完成已评价"),
    REFUNDED_APPLY(6, "患者申请退款"),
    REFUNDED_REFUSE(7, "医生拒绝接诊已退款"),
    NOT_RECEIVED_TIME_OUT(8, "超时未接诊已退款"),
    REFUNDED_REFUSE_ZERO(9, "0元订单未接诊已关闭"),
    TO_BE_RECEIVED_REFUND(10, "待接诊退款"),
    /**
     * 11, 18 and 19 are counted as no-shows by the blacklist check.
     */
    EXPIRED(11, "已过期"),
    RETIRED(12, "已退号"),
    REFERRAL(13, "已转诊"),
    REFERRAL_MANAGER(14, "转诊待管理端处理"),
    REFERRAL_MANAGER_FINISH(15, "转诊管理端已处理"),
    WAIT_ADMISSION(16, "待候诊报到"),
    PASSNUMBER(17, "已过号"),
    PASSNUMBER_REFUND(18, "过号已退款"),
    PASSNUMBER_REFUND_ZERO(19, "0元过号已关闭"),
    DOCTOR_CLOSED_SCHEDULE(20, "医生停诊已退款"),
    DOCTOR_CLOSED_WATING_SCHEDULE(21, "医生停诊(待报到)已退款"),
    ADMIN_REFUNDED(22, "管理端已退款"),
    ADMIN_REFUNDED_ADMISSION(23, "管理端退款(待报到)");

    private final Integer value;
    private final String desc;
}
