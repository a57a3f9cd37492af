package com.tormeria.onlineoutpatient.core.service;

/**
 * 阿里云短信推送
 */
public interface AliSmsPushService {

    /**
     * 问诊申请成功，短信通知医生
     * @param doctorId 医生id
     * @param patientId 患者id
     * @param admId 就诊记录id
     */
    void onlineVisitsApplicationSuccessfulAliSmsPush(String doctorId, String patientId, String admId);
}
