/*
 * Wraps a single clinicNo String with Lombok accessors.
 */
package com.tormeria.onlineoutpatient.core.vo.gn;

import lombok.Data;

/** HIS 查询就诊状态入参 */
@Data
public class GetAdmStatusReq {
    private String clinicNo;
}
