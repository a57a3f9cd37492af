/*
 * Publishes order events to the order-sync queue when the alipayOrderStart project flag is on, and
 * logs each event as JSON either way. Publishing goes through the default exchange with the queue
 * name as routing key. A send failure is logged, not thrown, so callers on the order path never
 * see it.
 */
package com.tormeria.onlineoutpatient.core.sender;

import com.alibaba.fastjson.JSON;
import com.tormeria.onlineoutpatient.core.common.properties.ProjProperties;
import com.tormeria.onlineoutpatient.core.config.RabbitMqConfig;
import com.tormeria.onlineoutpatient.core.vo.DoctorMessageEventsVo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 支付宝医疗订单信息同步：订单状态变化时把订单事件发到同步队列
 */
@Component
public class AliMedicalInformationSender {

    private static final Logger log = LoggerFactory.getLogger(AliMedicalInformationSender.class);

    @Autowired
    private RabbitTemplate rabbitTemplate;
    @Autowired
    private ProjProperties projProperties;

    public void sendOrderInformationData(DoctorMessageEventsVo doctorMessageEventsVo) {
        // A null flag counts as off, so the event is only logged and dropped; unboxing null
        // without this check would throw.
        Boolean orderStart = projProperties.getAlipayOrderStart();
        if (orderStart == null || !orderStart) {
            log.info("同步订单信息-推送状态关闭或空，不发送：{}", JSON.toJSONString(doctorMessageEventsVo));
            return;
        }
        try {
            rabbitTemplate.convertAndSend("", RabbitMqConfig.ALI_MEDICAL_ORDER_QUEUE, doctorMessageEventsVo);
            log.info("同步订单信息已发送：{}", JSON.toJSONString(doctorMessageEventsVo));
        } catch (Exception e) {
            // 同步失败不影响订单主流程
            log.error("同步订单信息发送失败：{}", JSON.toJSONString(doctorMessageEventsVo), e);
        }
    }
}
