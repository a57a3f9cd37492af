/*
 * Input for an insurance order: the required orderId plus organCode, openId, qrcode, identity,
 * payAuthNo, psn fields, insurance type and area codes, and uldLatlnt.
 */
package com.tormeria.onlineoutpatient.common.vo.pay;

import javax.validation.constraints.NotBlank;
import lombok.Data;

/** 医保下单请求 */
@Data
public class MedicalPayDto {

    @NotBlank(message = "订单id不能为空")
    private String orderId;
    private String organCode;
    private String openId;
    private String qrcode;
    private String idNo;
    /**
     * Fields here are camelCase, unlike the underscore names in the gateway classes of this
     * package, e.g. payAuthNo versus pay_auth_no.
     */
    private String payAuthNo;
    private String psnName;
    private String psnNo;
    private String psnType;
    private String insutype;
    private String insuplcAdmdvs;
    private String mdtrtareaAdmvs;
    private String uldLatlnt;
}
