/*
 * Returns pay_auth_no; Lombok generates getPay_auth_no and setPay_auth_no.
 */
package com.tormeria.onlineoutpatient.common.vo.pay;

import lombok.Data;

/** 医保免密授权信息 */
@Data
public class UserQueryResponse {

    private String pay_auth_no;
}
