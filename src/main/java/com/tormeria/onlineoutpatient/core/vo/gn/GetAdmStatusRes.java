/*
 * Wraps a single medicalStatus String with Lombok accessors.
 */
package com.tormeria.onlineoutpatient.core.vo.gn;

import lombok.Data;

/** HIS 查询就诊状态出参 */
@Data
public class GetAdmStatusRes {
    private String medicalStatus;
}
