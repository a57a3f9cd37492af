/*
 * Spring binds every property under the proj prefix onto these fields through the Lombok-generated
 * setters. Any bean can then inject this component to read the gateway, payment, push and platform
 * addresses and the feature switches.
 */
package com.tormeria.onlineoutpatient.core.common.properties;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/** 项目配置（前缀 proj） */
@Data
@Component
@ConfigurationProperties(prefix = "proj")
public class ProjProperties {

    /** HIS 前置机地址 */
    private String hisUrl;
    /** 医保/支付网关基础地址（/medicare/...） */
    private String baseAddress;
    /** 互联网医院信息服务地址 */
    private String internetHospitalUrl;
    /** 支付中心下单地址 */
    private String payCallsNew;
    /** 支付中心退款地址 */
    private String refundCallsNew;
    /** 支付回调地址，{0} 为 appCode */
    private String payNotifyUrl;
    /** 退款回调地址，{0} 为 appCode */
    private String refundNotifyUrl;
    /** 商品描述 */
    private String productInfo;
    /** 账户密码校验地址 */
    private String verifyAccount;
    /** 监管平台取 treId 地址 */
    private String treIdFromPlat;
    /** 监管平台签名地址 */
    private String signFromPlatform;
    /** 推送配置查询地址 */
    private String pushConfigUrl;
    /**
     * Push endpoints for the WeChat, Alipay, Android and iOS channels, bound from keys such as
     * proj.wechatpush-url through relaxed binding.
     */
    private String wechatpushUrl;
    private String alipayPushUrl;
    private String androidPushurl;
    private String iosPushurl;
    /** 保供电商地址及验签参数 */
    private String bgUrlAddress;
    private String appid;
    private String mchid;
    private String appSecret;
    private String signkey;
    /** 自服务开单的机构 ID */
    private String zkOrganId;
    /** 支付宝同步开关 */
    private Boolean alipayDoctorStart;
    /**
     * These are boxed Boolean switches, so each stays null when its key is unset and must not be
     * unboxed without a default.
     */
    private Boolean alipayDoctorStartStart;
    private Boolean alipayOrderStart;
}
