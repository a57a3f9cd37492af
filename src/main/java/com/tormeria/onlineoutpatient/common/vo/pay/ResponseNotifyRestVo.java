/*
 * Callback from the payment centre for a payment or refund. It carries return and result codes,
 * trade numbers, the channel, amounts, payment and refund times, the raw notice and its sign.
 */
package com.tormeria.onlineoutpatient.common.vo.pay;

import java.math.BigDecimal;
import java.util.Date;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import lombok.Data;

/** 支付中心支付/退款回调参数 */
@Data
public class ResponseNotifyRestVo {

    private String returnCode;
    private String returnMsg;
    private String resultCode;
    @NotBlank(message = "支付系统交易编号不能为空")
    private String outTradeNo;
    private String dealTradeNo;
    private String tradeNo;
    private String payChannel;
    @NotNull(message = "金额不能为空")
    private BigDecimal totalAmount;
    private Date payTime;
    private String refundNo;
    private BigDecimal refundMoney;
    private Date refundTime;
    /** 支付渠道原始通知内容（JSON） */
    private String notifyResultStr;
    /** 支付中心签名，验签用 */
    private String sign;
}
