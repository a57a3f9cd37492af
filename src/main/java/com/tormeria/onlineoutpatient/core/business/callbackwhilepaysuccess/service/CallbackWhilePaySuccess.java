package com.tormeria.onlineoutpatient.core.business.callbackwhilepaysuccess.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.onlineoutpatient.common.vo.pay.ResponseNotifyRestVo;
import com.tormeria.onlineoutpatient.core.model.AdmissionEntity;
import com.tormeria.onlineoutpatient.core.model.OrderEntity;

/**
 * 支付成功回调的机构扩展点
 */
public interface CallbackWhilePaySuccess {

    /** 查询并校验回调对应的订单 */
    BaseResponse<OrderEntity> inquireOrder(ResponseNotifyRestVo dto);

    /** 更新订单、账单和就诊记录 */
    BaseResponse<AdmissionEntity> updateOrderRecord(ResponseNotifyRestVo dto, OrderEntity orderEntity);

    /** 医保支付过程处理；非医保订单返回 null */
    BaseResponse<String> medicarePayment(ResponseNotifyRestVo dto, OrderEntity orderEntity, AdmissionEntity admissionEntity);
}
