/*
 * Asks for an insurance authorization by organCode, qrcode and openid.
 */
package com.tormeria.onlineoutpatient.common.vo.pay;

import lombok.Data;

/** 医保免密授权查询请求 */
@Data
public class UserQueryRequest {

    private String organCode;
    private String qrcode;
    private String openid;
}
