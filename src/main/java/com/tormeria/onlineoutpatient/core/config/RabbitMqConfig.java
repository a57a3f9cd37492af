/*
 * Declares durable queues and one dead-letter direct exchange. The delay and reminder queues are
 * bound to that exchange with their own names as routing keys. A message that expires in a TTL
 * queue whose dead-letter routing key names one of them is delivered there. The Ali medical order
 * queue has no binding here. All listeners share the JSON converter, which takes the target type
 * from the listener parameter.
 */
package com.tormeria.onlineoutpatient.core.config;

import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.DirectExchange;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.support.converter.DefaultJackson2JavaTypeMapper;
import org.springframework.amqp.support.converter.Jackson2JavaTypeMapper;
import org.springframework.amqp.support.converter.Jackson2JsonMessageConverter;
import org.springframework.amqp.support.converter.MessageConverter;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * RabbitMQ 队列配置：无延迟插件，延迟消息经 TTL 队列过期后由死信交换机投递到业务队列
 */
@Configuration
public class RabbitMqConfig {

    /** 订单延迟任务队列（TopicCustomerService.orderDelayQueue1 监听） */
    public static final String ORDER_DELAY_QUEUE = "byh-online-outpatient-delay-queue";
    /** 问诊结束前3分钟提醒队列（TopicCustomerService.threeMinPre 监听） */
    public static final String INQUIRY_END_PRE_QUEUE = "inquiry.end.pre";
    /** 死信交换机：TTL 队列中过期的消息经此按路由键（即目标队列名）投递 */
    public static final String DELAY_DEAD_LETTER_EXCHANGE = "byh-online-outpatient-delay-dlx";
    /** 支付宝医疗订单信息同步队列 */
    public static final String ALI_MEDICAL_ORDER_QUEUE = "byh-online-outpatient-ali-medical-order-queue";

    @Bean
    public DirectExchange delayDeadLetterExchange() {
        // Durable and not auto-deleted, so the exchange survives broker restarts and remains even
        // when no queue is bound.
        return new DirectExchange(DELAY_DEAD_LETTER_EXCHANGE, true, false);
    }

    @Bean
    public Queue orderDelayQueue() {
        return new Queue(ORDER_DELAY_QUEUE, true);
    }

    @Bean
    public Binding orderDelayBinding() {
        // The routing key equals the queue name, so a dead-lettered message must carry this key to
        // reach the order delay queue.
        return BindingBuilder.bind(orderDelayQueue()).to(delayDeadLetterExchange()).with(ORDER_DELAY_QUEUE);
    }

    @Bean
    public Queue inquiryEndPreQueue() {
        return new Queue(INQUIRY_END_PRE_QUEUE, true);
    }

    @Bean
    public Binding inquiryEndPreBinding() {
        // Same key-equals-queue-name rule for the three-minute reminder queue.
        return BindingBuilder.bind(inquiryEndPreQueue()).to(delayDeadLetterExchange()).with(INQUIRY_END_PRE_QUEUE);
    }

    @Bean
    public Queue aliMedicalOrderQueue() {
        // Not bound to the dead-letter exchange here, so only messages sent to this queue by name
        // through the default exchange reach it.
        return new Queue(ALI_MEDICAL_ORDER_QUEUE, true);
    }

    /**
     * JSON 消息体；监听方法按参数类型（OrderTaskVo / String）反序列化
     */
    @Bean
    public MessageConverter jsonMessageConverter() {
        Jackson2JsonMessageConverter converter = new Jackson2JsonMessageConverter();
        DefaultJackson2JavaTypeMapper typeMapper = new DefaultJackson2JavaTypeMapper();
        // INFERRED makes the listener's declared parameter type win over the type header, so the
        // sender's class name need not match the receiver's.
        typeMapper.setTypePrecedence(Jackson2JavaTypeMapper.TypePrecedence.INFERRED);
        // Only classes under this package may be created from a type header, which limits what a
        // message can make Jackson instantiate.
        typeMapper.setTrustedPackages("com.tormeria.onlineoutpatient");
        converter.setJavaTypeMapper(typeMapper);
        return converter;
    }
}
