package com.tormeria.onlineoutpatient.core.business.callbackwhilepaysuccess;

import com.tormeria.onlineoutpatient.core.business.FactorySuper;
import com.tormeria.onlineoutpatient.core.business.callbackwhilepaysuccess.service.CallbackWhilePaySuccess;

import org.springframework.stereotype.Component;

/**
 * @Description 支付成功回调的扩展工厂
 */
@Component
public class CallbackWhilePaySuccessFactory extends FactorySuper<CallbackWhilePaySuccess> {
}
