/*
 * Shared fixture for the createorder tests. It holds fixed organ, dept, doctor and ID-card values
 * and helpers that insert patient, service config, pay merchant and schedule rows through
 * jdbcTemplate. Further helpers read rows and remaining places back and list the delayed RabbitMQ
 * tasks without consuming them. Ids come from uid, a prefix followed by System.nanoTime.
 */
package com.tormeria.onlineoutpatient.core.createorder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rabbitmq.client.GetResponse;
import com.tormeria.onlineoutpatient.core.IntegrationTestBase;
import com.tormeria.onlineoutpatient.core.config.RabbitMqConfig;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.support.GeneratedKeyHolder;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Rows of issue 8's tests: stand-in doctors 3801 (HOS and NOS on) and 3802 (NOS off) of organ 1001, dept 201. */
abstract class CreateOrderTestBase extends IntegrationTestBase {

    static final String ORGAN = "1001";
    static final String DEPT = "201";
    static final String DOC = "3801";
    static final String DOC_OFF = "3802";
    /** ID cards the HIS stand-in has a card for. */
    static final String ID_CARD = "360702199001011234";
    static final String ID_CARD_2 = "360702199202022345";
    /**
     * Computed once when the class loads, so a run that crosses midnight keeps the earlier date.
     */
    static final LocalDate TOMORROW = LocalDate.now().plusDays(1);

    @Autowired
    RabbitTemplate rabbitTemplate;

    static String uid(String prefix) {
        return prefix + System.nanoTime();
    }

    /**
     * Inserts a patient with gender 1 and the given ID card, which may be null. The name ends with
     * the id's last four characters, and the new x_id is returned.
     */
    String patient(String idCard) {
        String id = uid("T8P");
        jdbcTemplate.update("insert into patient(x_id,user_id,patient_name,gender,idcard) values(?,?,?,?,?)",
                id, "U" + id, "患者" + id.substring(id.length() - 4), 1, idCard);
        return id;
    }

    /** The doctor's service row (price and limits); the doctor's earlier rows of that service are dropped first. */
    void config(String doctorId, String serviceCode, String price, int dailyLimit) {
        // Deleting first leaves one row for the doctor and service code, so the test's price
        // applies. serv_time 24 and num_limit 10 are fixed, and DEPT is stored as a number.
        jdbcTemplate.update("delete from inquiry_service_config where doctor_id=? and service_code=?", doctorId, serviceCode);
        jdbcTemplate.update("insert into inquiry_service_config(x_id,organ_id,dept_id,doctor_id,service_code,price,serv_time,num_limit,daily_limit)"
                + " values(?,?,?,?,?,?,?,?,?)", uid("T8C"), ORGAN, Long.valueOf(DEPT), doctorId, serviceCode, new BigDecimal(price), 24, 10, dailyLimit);
    }

    /** A pay merchant for a fresh app code; returns the app code. */
    String merchant(String serviceCode) {
        String appCode = uid("T8A");
        // The merchant is tied to organ 1001 and the service code, with apply_name WECHAT and
        // merchant_seq "MCH-" + app code, which CheckProcessTest expects on the order and the
        // bill.
        jdbcTemplate.update("insert into service_merchant_config(x_id,app_code,hospital_id,biz_sys_seq,apply_name,merchant_seq) values(?,?,?,?,?,?)",
                uid("T8M"), appCode, ORGAN, serviceCode, "WECHAT", "MCH-" + appCode);
        return appCode;
    }

    /**
     * Inserts a status-1 slot for tomorrow from 09:00 to 10:00 with the given places, and returns
     * its generated id as text.
     */
    String schedule(String doctorId, int servType, int places) {
        Object[] v = {ORGAN, DEPT, doctorId, servType, java.sql.Date.valueOf(TOMORROW), "09:00", "10:00", places};
        GeneratedKeyHolder key = new GeneratedKeyHolder();
        // RETURN_GENERATED_KEYS is required for GeneratedKeyHolder to receive the id generated by
        // the database.
        jdbcTemplate.update(c -> {
            PreparedStatement ps = c.prepareStatement("insert into schedule_record(organ_id,dept_id,doctor_id,serv_type,schedule_date,"
                    + "start_time,end_time,available_count,status) values(?,?,?,?,?,?,?,?,1)", Statement.RETURN_GENERATED_KEYS);
            // JDBC parameters are 1-based, hence i + 1.
            for (int i = 0; i < v.length; i++) {
                ps.setObject(i + 1, v[i]);
            }
            return ps;
        }, key);
        return String.valueOf(key.getKey().longValue());
    }

    int places(String scheduleId) {
        // Schedule ids are numeric, so the text id is converted back to Long.
        return jdbcTemplate.queryForObject("select available_count from schedule_record where id=?", Integer.class, Long.valueOf(scheduleId));
    }

    Map<String, Object> row(String sql, Object... args) {
        // queryForMap expects exactly one row and throws on none or several.
        return jdbcTemplate.queryForMap(sql, args);
    }

    /** Types of the delayed tasks for this order waiting in the TTL queue of that many seconds; the messages stay queued. */
    List<Integer> queuedTasks(long ttlSeconds, String orderId) {
        // For example, ttlSeconds 1800 reads the queue named ORDER_DELAY_QUEUE + ".ttl.1800".
        String queue = RabbitMqConfig.ORDER_DELAY_QUEUE + ".ttl." + ttlSeconds;
        return rabbitTemplate.execute(ch -> {
            List<Integer> types = new ArrayList<>();
            long last = -1;
            // basicGet without auto-ack pulls messages one at a time until it returns null. Every
            // message, not only this order's, is held unacknowledged on the channel.
            for (GetResponse r; (r = ch.basicGet(queue, false)) != null; ) {
                last = r.getEnvelope().getDeliveryTag();
                JSONObject task = JSON.parseObject(new String(r.getBody(), StandardCharsets.UTF_8));
                if (orderId.equals(task.getString("id"))) {
                    types.add(task.getInteger("type"));
                }
            }
            if (last >= 0) {
                // One nack with multiple and requeue set returns every fetched message to the
                // queue. last stays -1 when the queue was empty, and then nothing is nacked.
                ch.basicNack(last, true, true);
            }
            return types;
        });
    }
}
