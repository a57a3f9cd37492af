/*
 * Covers the work after an order is placed or paid. createImSession opens the IM session for the
 * order and admission, and asyncTask runs the follow-up asynchronous notifications.
 */
package com.tormeria.onlineoutpatient.core.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.onlineoutpatient.core.model.AdmissionEntity;
import com.tormeria.onlineoutpatient.core.model.OrderEntity;

/** 下单/支付成功后的 IM 会话与异步通知 */
public interface PayAsyncService {

    BaseResponse<String> createImSession(OrderEntity orderEntity, AdmissionEntity admissionEntity);

    void asyncTask(OrderEntity orderEntity, AdmissionEntity admissionEntity);
}
