/*
 * Names the business routes and pairs each with the string code used to identify it, and getEnum
 * maps a code back to its constant. Codes are matched exactly, so case matters:
 * "GetPhyCheckReportList" and "PacsReportList" start with a capital letter while most others do
 * not.
 */
package com.tormeria.onlineoutpatient.core.utils.gateway;

import org.apache.commons.lang.StringUtils;

/**
 * @Description 路由枚举
 *
 */
public enum RouteEnum {
    //自己定义
    REFUND_CALL_BACK("refundResult"),
    //获取结算清单
    BILL("bill"),
    //提交预挂号接口
    CONFIRM_REGISTER("confirmRegister"),
    //解锁号源
    UNLOCK_REGISTER("unLockRegister"),
    //日间自助缴费
    DAY_PAY_REGISTRATION("dayPayRegistration"),
    //支付挂号
    PAY_REGISTRATION("payRegistration"),
    //支付挂号(带his)
    PAY_REGISTRATIONHIS("payRegistrationHis"),
    //取消挂号
    CANCEL_REGISTER("cancelRegister"),
    //退号
    RETURN_REGISTER("returnRegister"),
    //业务网关
    GET_APPOINT_RECORD("getAppointRecord"),
    DAY_REGISTER("dayRegister"),
    REPORT_LISTS("getReport"),
    LIS_REPORT_LIST("getjyReportItem"),
    GET_REPORT_URL("getReportUrl"),
    PACS_REPORT_LIST("PacsReportList"),
    GET_INP_DETAIL("getInpDetail"),
    DEPOSIT("deposit"),
    GET_IP_DEPOSIT_RECORDS("getIPDepositRecords"),
    GET_ORD_ITEMS("getOrdItems"),
    GET_ORD_INFO("getInpAdmission"),
    GET_OUTHOSP_REC("getOutHospRec"),
    GET_ADMISSION("getAdmission"),
    GET_ADMISSION_DEPT("getAdmissionByDeptCode"),
    PAY_ITEM("payItem"),
    PRE_SETTLEMENT("preSettlement"),
    COMFIRM_PAY_NEW("comfirmPayNew"),
    GET_PAY_RECORDS("getPayRecords"),
    GET_RECIPEL("getRecipel"),
    QUERY_CARD_INFO("queryCardInfo"),
    REGISTER_CARD_INFO("registerCardInfo"),
    GET_SCHEDULE("getSchedule"),
    GET_DEPT_SCHEDULE("getDeptSchedule"),
    GET_DOCTOR_INFO("getDoctorInfo"),
    //等候列表
    GET_WAITING_QUEUE("getWaitingQueue"),
    //锁定号源
    LOCK_SOURCE_NUMBER("lockSourceNumber"),
    GET_HIS_BILL_INFO("getHisBillInfo"),
    /**
     * Shares the code "refundResult" with REFUND_CALL_BACK, which is declared first, so
     * getEnum("refundResult") returns REFUND_CALL_BACK and never this constant.
     */
    REFUND_RESULT("refundResult"),
    //查询当前可预约挂号的号源列表
    AVAILABLE_APPOINT_LIST("getAvailableAppointList"),
    GET_SCHDULE_INFO("getSchduleInfo"),
    //提交预约挂号信息
    CONFIRM_APPOINT_CHECK("confirmAppoint"),
    //获得预约记录
    GET_APPOINT_RECORD_LIST("getAppointRecordList"),
    //取消/改期预约挂号
    CANCEL_OR_CHANGE("cancelOrChange"),
    //获取实时预缴费信息
    GET_REAL_TIME_HIS_BILL("getRealTimeHisBill"),

    //获取检查报告清单
    GET_PHY_CHECK_REPORT_LIST("GetPhyCheckReportList"),
    //获取检查报告结果
    GET_PHY_CHECK_REPORT_ITEM("GetPhyCheckReportItem"),
    //获取出院记录
    GET_DISCHARGE_RECORD("getDischargeRecord"),


    //押金预交接口
    PAYMENT("advancePayment"),
    //预缴款详情接口
    QUERY_PAYMENT("queryPayment"),
    //预缴款退款接口
    REFUND_PAYMENT("refundPayment"),
    //预存款下单接口(扫码支付)
    CREATE_ORDER("createOrder"),
    //支付单查询接口
    QUERY_ORDER("queryOrder"),
    //撤销接口
    REVOKE_ORDER("revokeOrder"),
    //关闭接口
    CLOSE_ORDER("closeOrder"),
    //预存款退款接口
    REFUND("refund"),
    //查询退款单接口
    QUERY_REFUND("queryRefund"),
    //查询账单接口
    QUERY_BILL("queryBill")
    ;
    /**
     * The code given to each constant; getValue returns it and getEnum matches against it.
     */
    private String value;
    RouteEnum(String value){
        this.value = value;
    }

    public String getValue(){
        return value;
    }

    public static RouteEnum getEnum(String code){
        // Null, empty or whitespace-only codes return null without scanning.
        if(StringUtils.isBlank(code)){
            return null;
        }
        // Scans constants in declaration order and returns the first whose code equals the input
        // exactly; an unmatched code returns null.
        for(RouteEnum routeEnum:RouteEnum.values()){
            if(code.equals(routeEnum.getValue())){
                return routeEnum;
            }
        }
        return null;
    }
}
