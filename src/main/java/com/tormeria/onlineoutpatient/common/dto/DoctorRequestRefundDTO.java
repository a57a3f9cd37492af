/*
 * Holds a doctor's refund request for one admissionId: the doctorId, that doctor's password and
 * the reason, with accessors generated by Lombok.
 */
package com.tormeria.onlineoutpatient.common.dto;

import lombok.Data;

/** 医生申请退款请求 */
@Data
public class DoctorRequestRefundDTO {
    private String admissionId;
    private String doctorId;
    private String password;
    private String reason;
}
