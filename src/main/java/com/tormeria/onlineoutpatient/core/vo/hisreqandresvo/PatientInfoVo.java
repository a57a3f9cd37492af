/*
 * Patient data as eight Strings, birthDay and sex included as text.
 */
package com.tormeria.onlineoutpatient.core.vo.hisreqandresvo;

import lombok.Data;

/** HIS 挂号患者信息 */
@Data
public class PatientInfoVo {
    private String birthDay;
    /**
     * Spelled cardNO, so Lombok generates getCardNO and setCardNO.
     */
    private String cardNO;
    private String sex;
    private String phone;
    private String name;
    private String pactCode;
    private String idCard;
    private String address;
}
