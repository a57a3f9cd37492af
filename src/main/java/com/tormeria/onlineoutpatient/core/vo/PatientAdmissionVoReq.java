/*
 * Request body naming a visit by admission id, with optional fields that tell online consultation
 * from follow-up prescribing, select a service notification, and carry medical-insurance refund
 * data.
 */
package com.tormeria.onlineoutpatient.core.vo;

import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotBlank;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class PatientAdmissionVoReq {

    /**
     * 就诊ID
     */
    @ApiModelProperty("就诊id")
    @NotBlank(message = "就诊ID不能为空")
    private String admId;

    /**
     * 区分在线咨询和复诊开药
     */
    @ApiModelProperty("区分在线咨询和复诊开药")
    private String serverType;

    /**
     * 区分服务通知
     */
    @ApiModelProperty("区分云杉服务通知")
    private String type;

    /**
     * 医保退款用
     */
    @ApiModelProperty("医保退款用")
    private String qrcode;

    /**
     * 医保退款授权码
     */
    @ApiModelProperty("医保退款授权码")
    private String payAuthNo;

    /**
     * 医保退款小程序id
     */
    @ApiModelProperty("医保退款小程序id")
    private String openId;




}
