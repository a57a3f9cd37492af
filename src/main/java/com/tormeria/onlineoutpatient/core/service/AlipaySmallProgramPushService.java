package com.tormeria.onlineoutpatient.core.service;

/**
 * 支付宝小程序模板消息推送（患者端）
 */
public interface AlipaySmallProgramPushService {

    /** 问诊结束通知 */
    void onlineVisitsProgramCompletionPush(String doctorName, String patientId, String admId, Integer servType);

    /** 医生接诊通知 */
    void onlineVisitsProgramDoctorReceivePush(String patientId, String doctorName, String admId, Integer servType, String organId);

    /** 退款成功通知 */
    void onlineVisitsProgramRefundPush(String doctorName, String patientId, String admId, Integer servType);

    /** 医生超时未接诊通知 */
    void onlineVisitsTimeOutPush(String patientId, String doctorName, String admId, Integer servType);

    /** 到复诊时间候诊提醒（参数为订单id） */
    void patientWaiteRemind(String orderId);
}
