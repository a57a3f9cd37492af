/*
 * Schedules delayed order tasks on RabbitMQ through TTL queues and dead-lettering.
 * sendDelay(OrderTaskVo) works out how long to wait from the task type and the stored order or
 * admission times. sendDelay(String, Object, long) parks the payload in a queue dedicated to that
 * rounded delay, and expired messages are dead-lettered to the target queue. Each rounded delay
 * gets its own queue, declared on every send, so all messages in one queue share a TTL and expire
 * in arrival order.
 */
package com.tormeria.onlineoutpatient.core.sender;

import com.tormeria.onlineoutpatient.core.config.RabbitMqConfig;
import com.tormeria.onlineoutpatient.core.dao.AdmissionMapper;
import com.tormeria.onlineoutpatient.core.dao.OrderMapper;
import com.tormeria.onlineoutpatient.core.model.AdmissionEntity;
import com.tormeria.onlineoutpatient.core.model.OrderEntity;
import com.tormeria.onlineoutpatient.core.utils.DateUtils;
import com.tormeria.onlineoutpatient.core.vo.OrderTaskVo;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 订单延迟任务发送：按任务类型算出延迟，经 TTL 队列过期后死信投递到延迟任务队列
 */
@Component
public class OrderSender {

    private static final Logger log = LoggerFactory.getLogger(OrderSender.class);

    /**
     * One minute in milliseconds; used as the rounding unit for long delays and to convert the
     * configured minute values.
     */
    private static final long MINUTE = 60_000L;

    @Autowired
    private RabbitTemplate rabbitTemplate;
    @Autowired
    private AmqpAdmin amqpAdmin;
    @Autowired
    private OrderMapper orderMapper;
    @Autowired
    private AdmissionMapper admissionMapper;

    /** 未支付订单自动取消的等待分钟数 */
    @Value("${order.delay.pay-timeout-minutes:30}")
    private long payTimeoutMinutes;

    /** 问诊结束前提醒医生的分钟数（类型6） */
    @Value("${order.delay.end-remind-minutes:10}")
    private long endRemindMinutes;

    /**
     * 发送订单延迟任务，延迟由任务类型和订单/就诊记录中的时间决定
     */
    public void sendDelay(OrderTaskVo orderTaskVo) {
        long delay = delayMillis(orderTaskVo);
        log.info("发送延迟任务 type={} id={} 延迟{}ms", orderTaskVo.getType(), orderTaskVo.getId(), delay);
        sendDelay(RabbitMqConfig.ORDER_DELAY_QUEUE, orderTaskVo, delay);
    }

    /**
     * 把消息延迟 delayMillis 毫秒后投递到 targetQueue。同一 TTL 队列里的消息过期时间相同，
     * 长延迟的消息不会挡住短延迟的消息；队列空闲后由 x-expires 自动删除。
     */
    public void sendDelay(String targetQueue, Object payload, long delayMillis) {
        // A zero or negative delay (a time already passed, or missing data) skips the TTL queue
        // and routes straight to the target through the dead-letter exchange.
        if (delayMillis <= 0) {
            rabbitTemplate.convertAndSend(RabbitMqConfig.DELAY_DEAD_LETTER_EXCHANGE, targetQueue, payload);
            return;
        }
        // Delays up to one hour round up to whole seconds and longer ones to whole minutes, which
        // limits how many queues exist. For example, 90,500 ms becomes 91,000 and 3,700,000 ms
        // becomes 3,720,000. The cap keeps the TTL within int range.
        long unit = delayMillis <= 60 * MINUTE ? 1000L : MINUTE;
        long ttl = Math.min((delayMillis + unit - 1) / unit * unit, Integer.MAX_VALUE);
        // The queue name carries the TTL in seconds, e.g. target + ".ttl.91", so equal delays
        // share one queue and redeclaring it with identical arguments is accepted by RabbitMQ.
        String ttlQueue = targetQueue + ".ttl." + (ttl / 1000);
        Map<String, Object> args = new HashMap<>();
        args.put("x-message-ttl", ttl);
        args.put("x-dead-letter-exchange", RabbitMqConfig.DELAY_DEAD_LETTER_EXCHANGE);
        args.put("x-dead-letter-routing-key", targetQueue);
        // The queue is removed once it has been unused for ten minutes beyond its TTL, which
        // leaves time for its last message to expire.
        args.put("x-expires", ttl + 10 * MINUTE);
        amqpAdmin.declareQueue(new Queue(ttlQueue, true, false, false, args));
        // The per-message expiration equals the queue TTL.
        String expiration = String.valueOf(ttl);
        rabbitTemplate.convertAndSend("", ttlQueue, payload, message -> {
            message.getMessageProperties().setExpiration(expiration);
            return message;
        });
    }

    private long delayMillis(OrderTaskVo task) {
        Integer type = task.getType();
        // A task without a type is dispatched immediately.
        if (type == null) {
            return 0;
        }
        long now = System.currentTimeMillis();
        // Type 1 waits the configured payment timeout (30 minutes by default) and reads no stored
        // data.
        if (type == 1) {
            return payTimeoutMinutes * MINUTE;
        }
        // Types 3 and 4 fire at the order's schedule start or end time on its schedule date. The
        // date and HH:mm are joined with ":00" seconds and parsed, and any missing piece yields 0,
        // meaning immediate dispatch.
        if (type == 3 || type == 4) {
            OrderEntity order = orderMapper.selectById(task.getId());
            if (order == null || order.getScheduleDate() == null) {
                return 0;
            }
            String hm = type == 3 ? order.getScheduleStartTime() : order.getScheduleEndTime();
            if (StringUtils.isEmpty(hm)) {
                return 0;
            }
            Date at = DateUtils.stringToFullDate(DateUtils.dateToSimpleString(order.getScheduleDate()) + " " + hm + ":00");
            return at == null ? 0 : at.getTime() - now;
        }
        // All other types read the admission's end time, looked up by order id.
        AdmissionEntity admission = admissionMapper.queryAdmByOrderId(task.getId());
        Date endTime = admission == null ? null : admission.getEndTime();
        if (endTime == null) {
            // 无结束时间的即时订单按 1 天接诊期限处理
            return type == 2 ? 24 * 60 * MINUTE : 0;
        }
        // Type 6 fires endRemindMinutes (default 10) before the end, e.g. an end at 15:00 gives
        // 14:50.
        if (type == 6) {
            return endTime.getTime() - endRemindMinutes * MINUTE - now;
        }
        // Remaining types fire at the end time itself.
        return endTime.getTime() - now;
    }
}
