/*
 * Six String fields; the first is spelled carNo, giving getCarNo.
 */
package com.tormeria.onlineoutpatient.core.vo.hisreqandresvo;

import lombok.Data;

/** HIS 挂号确认入参 */
@Data
public class RegistrationConfirmReqVo {
    private String carNo;
    private String clino;
    private String invoiceNo;
    private String cost;
    private String payMode;
    private String transInfo;
}
