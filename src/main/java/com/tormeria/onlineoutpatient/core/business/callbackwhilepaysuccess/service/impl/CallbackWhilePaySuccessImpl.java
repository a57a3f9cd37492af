/*
 * Default payment-success callback handling, which hands each step unchanged to a shared service.
 * The signatures chain the steps: inquireOrder yields the OrderEntity that updateOrderRecord
 * takes, and updateOrderRecord yields the AdmissionEntity that medicarePayment takes. Being
 * @Primary, it is what CallbackWhilePaySuccessFactory returns when no bean is named after the
 * organ id.
 */
package com.tormeria.onlineoutpatient.core.business.callbackwhilepaysuccess.service.impl;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.onlineoutpatient.common.vo.pay.ResponseNotifyRestVo;
import com.tormeria.onlineoutpatient.core.business.callbackwhilepaysuccess.core.InquireOrderService;
import com.tormeria.onlineoutpatient.core.business.callbackwhilepaysuccess.core.MedicarePaymentService;
import com.tormeria.onlineoutpatient.core.business.callbackwhilepaysuccess.core.UpdateOrderRecordService;
import com.tormeria.onlineoutpatient.core.business.callbackwhilepaysuccess.service.CallbackWhilePaySuccess;
import com.tormeria.onlineoutpatient.core.model.AdmissionEntity;
import com.tormeria.onlineoutpatient.core.model.OrderEntity;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

/**
 * 支付成功回调的默认实现，各步骤由公共服务完成
 */
@Primary
@Component
public class CallbackWhilePaySuccessImpl implements CallbackWhilePaySuccess {

    @Autowired
    private InquireOrderService inquireOrderService;
    @Autowired
    private UpdateOrderRecordService updateOrderRecordService;
    @Autowired
    private MedicarePaymentService medicarePaymentService;

    @Override
    public BaseResponse<OrderEntity> inquireOrder(ResponseNotifyRestVo dto) {
        return inquireOrderService.inquireOrder(dto);
    }

    @Override
    public BaseResponse<AdmissionEntity> updateOrderRecord(ResponseNotifyRestVo dto, OrderEntity orderEntity) {
        return updateOrderRecordService.updateOrderRecord(dto, orderEntity);
    }

    @Override
    public BaseResponse<String> medicarePayment(ResponseNotifyRestVo dto, OrderEntity orderEntity, AdmissionEntity admissionEntity) {
        // Returns null for every order, as MedicarePaymentService does on all its paths.
        return medicarePaymentService.medicarePayment(dto, orderEntity, admissionEntity);
    }
}
