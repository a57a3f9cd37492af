/*
 * Payment call request for one orderId. It gives the channel, type, serverType, userSign and
 * fundType, plus an optional nested MedicalPaycallReqVo.
 */
package com.tormeria.onlineoutpatient.common.vo.pay;

import javax.validation.constraints.NotBlank;
import lombok.Data;

/** 支付调用请求 */
@Data
public class PayCreateOrderVo {

    @NotBlank(message = "订单id不能为空")
    private String orderId;
    /** 支付渠道 */
    private String payChannel;
    /** 支付类型，服务包支付时为服务包id */
    private String payType;
    private String serverType;
    private String userSign;
    /** 资金类型 2=支付宝医保 3、4=微信医保 */
    private String fundType;
    private MedicalPaycallReqVo medicalPaycallReqVo;
}
