/*
 * Three Strings, result, clinicCode and invoiceNo, with Lombok accessors.
 */
package com.tormeria.onlineoutpatient.core.vo.hisreqandresvo;

import lombok.Data;

/** HIS 挂号保存出参 */
@Data
public class RegisteredSaveResVo {
    private String result;
    private String clinicCode;
    private String invoiceNo;
}
