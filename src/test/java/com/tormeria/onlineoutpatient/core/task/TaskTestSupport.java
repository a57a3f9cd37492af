package com.tormeria.onlineoutpatient.core.task;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.AppenderBase;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.onlineoutpatient.core.IntegrationTestBase;
import com.tormeria.onlineoutpatient.core.config.RabbitMqConfig;
import com.tormeria.onlineoutpatient.core.receiver.TopicCustomerService;
import com.tormeria.onlineoutpatient.core.sender.OrderSender;
import com.tormeria.onlineoutpatient.core.vo.OrderTaskVo;
import org.junit.jupiter.api.BeforeEach;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.rabbit.core.RabbitAdmin;
import org.springframework.beans.factory.annotation.Autowired;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.fail;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * Rows for the delayed-task and push tests, messages through OrderSender and the broker, and polling of rows and of
 * the stand-in's record. Other running instances of the program consume from the same queues: rows are shared, but
 * their pushes reach their own stand-in, so a missing record fails only when this JVM's listener received the task
 * or no other consumer was there.
 */
abstract class TaskTestSupport extends IntegrationTestBase {

    static final String DELAY_QUEUE = RabbitMqConfig.ORDER_DELAY_QUEUE;

    @Autowired
    OrderSender orderSender;
    @Autowired
    AmqpAdmin amqpAdmin;

    /** What this JVM's listeners logged on receipt: the tasks it consumed itself. */
    private static final List<String> RECEIVED = new CopyOnWriteArrayList<>();
    private boolean othersAtStart;

    @BeforeEach
    void noteConsumers() {
        Logger listener = (Logger) LoggerFactory.getLogger(TopicCustomerService.class);
        if (listener.getAppender("received") == null) {
            AppenderBase<ILoggingEvent> appender = new AppenderBase<ILoggingEvent>() {
                @Override
                protected void append(ILoggingEvent e) {
                    RECEIVED.add(e.getFormattedMessage());
                }
            };
            appender.setName("received");
            appender.start();
            listener.addAppender(appender);
        }
        othersAtStart = !soleConsumer(DELAY_QUEUE) || !soleConsumer(RabbitMqConfig.INQUIRY_END_PRE_QUEUE);
    }

    static String uid(String prefix) {
        return "T7" + prefix + "-" + UUID.randomUUID().toString().substring(0, 18);
    }

    /** An order of doctor 3001 with its patient (userId = order id + "-U") and its pay bill (order id + "-BP"). */
    String order(String appCode, int status, String amount, String source) {
        String id = uid("O");
        jdbcTemplate.update("INSERT INTO patient(x_id,user_id,patient_name) VALUES(?,?,'测试患者')", id + "-P", id + "-U");
        jdbcTemplate.update("INSERT INTO inquiry_order(x_id,app_code,serv_type,status,pay_amount,doctor_id,doctor_name,patient_id,"
                        + "hospital_id,pay_method,bill_pay_id,small_program_source,x_create_time) VALUES(?,?,3,?,?,'3001','张明',?,'H1','WX',?,?,NOW())",
                id, appCode, status, new BigDecimal(amount), id + "-P", id + "-BP", source);
        jdbcTemplate.update("INSERT INTO service_pay_bill(id,app_code,status,order_amount) VALUES(?,?,1,?)", id + "-BP", appCode, new BigDecimal(amount));
        return id;
    }

    /** The order's admission (id = order id + "-A"), ending endInMillis from now (admAt: at that instant). */
    String adm(String orderId, int status, Integer consultationStatus, long endInMillis) {
        return admAt(orderId, status, consultationStatus, System.currentTimeMillis() + endInMillis);
    }

    String admAt(String orderId, int status, Integer consultationStatus, long endAtMillis) {
        jdbcTemplate.update("INSERT INTO inquiry_admission(x_id,order_id,patient_id,doctor_id,doctor_name,serv_type,status,"
                        + "consultation_status,extend_times,current_num,end_time) VALUES(?,?,?,'3001','张明',3,?,?,0,3,?)",
                orderId + "-A", orderId, orderId + "-P", status, consultationStatus, new Timestamp(endAtMillis));
        return orderId + "-A";
    }

    /** A schedule slot (allowed) with five numbers left, booked by the given orders. */
    long schedule(String... orderIds) {
        String doctor = uid("D");
        jdbcTemplate.update("INSERT INTO schedule_record(doctor_id,serv_type,schedule_date,available_count,status) VALUES(?,3,CURDATE(),5,1)", doctor);
        Long id = jdbcTemplate.queryForObject("SELECT id FROM schedule_record WHERE doctor_id=?", Long.class, doctor);
        for (String o : orderIds) {
            jdbcTemplate.update("UPDATE inquiry_order SET schedule_id=?, schedule_date=CURDATE() WHERE x_id=?", String.valueOf(id), o);
        }
        return id;
    }

    static OrderTaskVo task(int type, String orderId) {
        OrderTaskVo vo = new OrderTaskVo();
        vo.setType(type);
        vo.setId(orderId);
        return vo;
    }

    /** Queues the task through the TTL queue and the dead-letter exchange, due in 300 ms. */
    void send(int type, String orderId) {
        orderSender.sendDelay(DELAY_QUEUE, task(type, orderId), 300);
    }

    Map<String, Object> row(String sql, Object... args) {
        return jdbcTemplate.queryForMap(sql, args);
    }

    Map<String, Object> adm(String admId) {
        return row("SELECT a.status, a.x_remark, a.message, a.current_num, a.convert_wait_time, a.x_update_time >= a.end_time AS after_end, o.status AS ostatus, o.bill_refund_id "
                + "FROM inquiry_admission a JOIN inquiry_order o ON o.x_id = a.order_id WHERE a.x_id=?", admId);
    }

    /** Polls until the value satisfies done (up to 20 s), then returns it. */
    static <T> T await(Supplier<T> read, Predicate<T> done) {
        T value = read.get();
        for (long until = System.currentTimeMillis() + 20_000; !done.test(value) && System.currentTimeMillis() < until; value = read.get()) {
            sleep(200);
        }
        if (!done.test(value)) {
            fail("still " + value);
        }
        return value;
    }

    Map<String, Object> awaitAdm(String admId, int status) {
        return await(() -> adm(admId), r -> Objects.equals(r.get("status"), status));
    }

    /** The stand-in's calls under path that mention id; waits until at least n arrived. */
    List<JSONObject> calls(String path, String id, int n, String queue) {
        Supplier<List<JSONObject>> read = () -> standIn.calls(path).stream()
                .filter(c -> (c.getString("body") + c.getString("query")).contains(id)).collect(Collectors.toList());
        List<JSONObject> found = read.get();
        for (long until = System.currentTimeMillis() + 20_000; found.size() < n && System.currentTimeMillis() < until; found = read.get()) {
            sleep(200);
        }
        if (found.size() < n) {
            assumeTrue(receivedHere(id) || soleConsumerSinceStart(queue), "another running instance consumed the message for " + id);
            fail(n + " calls to " + path + " for " + id + " expected, got " + found);
        }
        return found;
    }

    List<JSONObject> calls(String path, String id, int n) {
        return calls(path, id, n, DELAY_QUEUE);
    }

    /** Every call the stand-in got that mentions id. */
    List<JSONObject> callsAbout(String id) {
        return standIn.calls("/").stream().filter(c -> (c.getString("body") + c.getString("query")).contains(id)).collect(Collectors.toList());
    }

    static JSONObject body(JSONObject call) {
        return JSONObject.parseObject(call.getString("body"));
    }

    /** Whether this JVM's listener received the task of the order that id (an order id, or one made from it) names. */
    static boolean receivedHere(String id) {
        String order = id.substring(0, Math.min(id.length(), 22));
        return RECEIVED.stream().anyMatch(m -> m.contains(order));
    }

    boolean soleConsumerSinceStart(String queue) {
        return !othersAtStart && soleConsumer(queue);
    }

    boolean soleConsumer(String queue) {
        Object n = amqpAdmin.getQueueProperties(queue).get(RabbitAdmin.QUEUE_CONSUMER_COUNT);
        return n == null || ((Number) n).intValue() <= 1;
    }

    static void sleep(long millis) {
        try {
            if (millis <= 0) {
                return;
            }
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
