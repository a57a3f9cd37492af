package com.tormeria.onlineoutpatient.core.business.callbackrefundpaysuccess;

import com.tormeria.onlineoutpatient.core.business.FactorySuper;
import com.tormeria.onlineoutpatient.core.business.callbackrefundpaysuccess.service.CallbackRefundPaySuccess;

import org.springframework.stereotype.Component;

/**
 * @Description 退款成功回调的扩展工厂
 */
@Component
public class CallbackRefundPaySuccessFactory extends FactorySuper<CallbackRefundPaySuccess> {
}
