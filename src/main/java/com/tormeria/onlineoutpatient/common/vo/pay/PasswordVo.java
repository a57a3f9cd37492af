/*
 * Pairs a doctorId with the password to check for that doctor.
 */
package com.tormeria.onlineoutpatient.common.vo.pay;

import lombok.Data;

/** 医生账号密码校验请求 */
@Data
public class PasswordVo {

    private String doctorId;
    private String password;
}
