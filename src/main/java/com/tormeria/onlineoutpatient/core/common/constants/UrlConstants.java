package com.tormeria.onlineoutpatient.core.common.constants;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Every value except DYSJPT_SMS_URL is a path with no host, so callers must prefix a base address.
 * DYSJPT_SMS_URL is a full address, set at start from the setting outside.dysjpt-sms-url.
 */
@Component
public class UrlConstants {
    // GOEASY推送消息接口
    public static final String GO_EASY_PUSH = "/cloud/push/goeasy/pushgoeasyuserid";
    // 更新实时病历接口地址
    public static final String UPDATE_MEDICAL_RECORD ="/cloud/sysinfocloud/patientDynamicMedical/updateMedicalNew";
    // 上传实时病历（往医生动态加新病历）接口地址
    public static final String INSERT_MEDICAL ="/cloud/sysinfocloud/patientDynamicMedical/insertMedical";

    /**-----------------------------------医保接口相关--------------------------------*/

    /**
     * 订单生成
     */
    public static final String YB_CREATE_ORDER = "/medicare/medicalPayment/nc/medicalInsurancePayment";

    /**
     * 获取某一个订单明细（结算信息）
     */
    public static final String YB_QUERY_ORDER_SETTLEMENT_INFO = "/medicare/cz/medicalBusiness/queryMedicalSettlementOrder";

    /**
     * 医保结算--->阿里支付接口
     */
    public static final String YB_ALIPAY_PAY = "/medicare/ali/alipayTradeAppPay";

    /**
     * 查询支付结果
     */
    public static final String QUERY_YB_AND_ALIPAY_RESULT = "/medicare/medicalPayment/ybByAliPayOrderQuery";

    /**
     * 医保结算 --> 医保结算撤销
     */
    public static final String YB_UNDO_ORDER = "/medicare/medicalPayment/ybAliUndoOrder";

    /**
     * 退款接口
     */
    public static final String YB_AND_ALIPAY_REFUND = "/medicare//medicalPayment/ybAliReturnOrderAndRevoke";

    /**
     *  根据微信userId获取医保userId
     */
    public static String YB_USERQUERY_URL = "/tencent/userQuery";

    /**
     * 根据就诊人ID获取医保信息
     */
    public static String YB_PATIENTINFO_URL = "/cz/medicalBusiness/getYbPatientInfo";



    /**-----------------------------------短信接口地址--------------------------------*/

    /**
     * 短信接口
     */
    public static String DYSJPT_SMS_URL ="https://sms-gateway.example/index.php/index/index/sendtohos";

    @Value("${outside.dysjpt-sms-url:https://sms-gateway.example/index.php/index/index/sendtohos}")
    public void setDysjptSmsUrl(String url) {
        DYSJPT_SMS_URL = url;
    }


    /**----------------------------------医保腾讯相关接口----------------------------------*/
    /*
    腾讯创建订单接口
     */
    public static String YB_TENCENT_CREADORDER_URL = "/tencent/tencentCreateOrder";
}
