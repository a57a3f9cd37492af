/*
 * Wraps a single result String with Lombok accessors.
 */
package com.tormeria.onlineoutpatient.core.vo.hisreqandresvo;

import lombok.Data;

/** HIS 挂号确认出参 */
@Data
public class RegistrationConfirmResVo {
    private String result;
}
