/*
 * Two Strings, appointId and cardNo, with Lombok accessors.
 */
package com.tormeria.onlineoutpatient.core.vo.gn;

import lombok.Data;

/** HIS 退号退费入参 */
@Data
public class ReturnRegisterReq {
    private String appointId;
    private String cardNo;
}
