package com.tormeria.onlineoutpatient.core.service;

/**
 * GoEasy 推送：通知医生 PC 端
 */
public interface GoEasyPushService {

    /** 有新的待接诊问诊，通知医生 PC 端 */
    void newOrderToReceive(String admId);
}
