package com.tormeria.onlineoutpatient.core.business.createorder;

import com.tormeria.onlineoutpatient.core.business.FactorySuper;
import com.tormeria.onlineoutpatient.core.business.createorder.service.CreateOrder;

import org.springframework.stereotype.Component;

/**
 * @Description 生成订单的扩展工厂
 */
@Component
public class CreateOrderFactory extends FactorySuper<CreateOrder> {
}
