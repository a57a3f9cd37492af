/*
 * Holds the data for refunding an insurance-paid order: the refunded total split into
 * personal-account, fund and cash amounts, patient details, and a nested TencentRefundRequest for
 * the payment channel's refund; Lombok generates the accessors.
 */
package com.tormeria.onlineoutpatient.core.vo.yibao;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * @Description:  退款请求实体
 */
@Data
public class RefundOrderRequest {


    /**
     * 支付订单号处方上传的出参订单号
     */
    @ApiModelProperty(value = "支付订单号处方上传的出参订单号 ")
    private String payOrdId;

    @ApiModelProperty(value = "应用退款流水号应用退费流水号")
    private String appRefdSn;

    /**
     * Kept as a string in yyyyMMddHHmmss form, fourteen digits with no separators.
     */
    @ApiModelProperty(value = "应用退费时间yyyyMMddHHmmss")
    private String appRefdTime;

    /**
     * Amounts are held as strings; the annotation ties this total to the original transaction's
     * total amount.
     */
    @ApiModelProperty(value = "总退费金额原交易记录总金额 ")
    private String totlRefdAmt;

    @ApiModelProperty(value = "医保个人账户支付 ")
    private String psnAcctRefdAmt;

    @ApiModelProperty(value = "基金支付含商保 ")
    private String fundRefdAmt;

    @ApiModelProperty(value = "现金退费金额 ")
    private String cashRefdAmt;

    /**
     * At least one of ecToken or payAuthNo must be set.
     */
    @ApiModelProperty(value = "电子凭证授权Token与payAuthNo不可同时为空 ")
    private String ecToken;

    /**
     * The annotation lists ALL, CASH and HI, which choose whether cash, insurance or both are
     * refunded.
     */
    @ApiModelProperty(value = "退费类型ALL:全部，CASH:只退现金HI:只退医保 ")
    private String refdType;

    @ApiModelProperty(value = "扩展数据可参考FSI的接口要求 ")
    private String expContent;

    @ApiModelProperty(value = "支付授与ecToken不可同时为")
    private String payAuthNo;

    @ApiModelProperty(value = "患者姓名")
    private String userName;

    @ApiModelProperty(value = "患者卡号")
    private String idNo;


    private String organCode;

    @ApiModelProperty(value = "微信退款信息")
    private TencentRefundRequest tencentRefundRequest;



}
