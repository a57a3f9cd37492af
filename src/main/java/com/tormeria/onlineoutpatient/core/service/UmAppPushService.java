package com.tormeria.onlineoutpatient.core.service;

/**
 * 友盟 APP 推送（安卓、iOS）
 */
public interface UmAppPushService {

    /** 到复诊时间，提醒患者候诊 */
    void patientWaiteRemindAppPush(String admId);

    /** 问诊申请成功，通知医生 APP */
    void doctorOnlineVisitsApplicationSuccessfulAppPush(String patientId, String doctorId, String hospitalId, String admId, String appCode);

    /** 问诊结束前3分钟提醒 */
    void inquiryEndPreAppPush(String admId);

    /** 问诊结束前10分钟未开具诊疗意见或复诊病历，提醒医生 */
    void noMedicalOpinionFollowUpCaseAppPush(String admId);

    /** 问诊超时结束，通知患者 */
    void onlineCompletionAppPush(String admId);

    /** 医生接诊超时，通知患者 */
    void patientDoctorOvertimeAppPush(String admId);

    /** 医生已接诊，通知患者 */
    void patientDoctorReceiveAppPush(String admId);
}
