package com.tormeria.onlineoutpatient.core.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.onlineoutpatient.common.vo.pay.ResponseNotifyRestVo;
import com.tormeria.onlineoutpatient.core.IntegrationTestBase;
import com.tormeria.onlineoutpatient.core.utils.SignUtil;
import com.rabbitmq.client.GetResponse;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * /pay/* against the pay-centre and medical-insurance stand-in. Each test has its own hospital {@code hosp} (with its
 * merchant number and key) and ids starting with {@code id}; patients carry 李雷's ID card from the stand-in data.
 */
abstract class PayTestSupport extends IntegrationTestBase {

    static final String ID_CARD = "360702199001011234";

    @Autowired
    protected TestRestTemplate rest;
    @Autowired
    private RabbitTemplate rabbitTemplate;

    protected final String id = "T6-" + UUID.randomUUID().toString().substring(0, 13);
    protected final String hosp = id + "-H";
    protected final String key = "KEY" + id;

    /** Merchant number (his_url optional) of app/hospital with the key for HOS and NOS over WECHAT. */
    protected void merchant(String app, String hospital) {
        insert("inquiry_mch_code", "x_id", hospital + app, "app_code", app, "hospital_id", hospital);
        for (String biz : new String[]{"HOS", "NOS"}) {
            insert("service_merchant_config", "x_id", hospital + app + biz, "app_code", app, "hospital_id", hospital,
                    "biz_sys_seq", biz, "apply_name", "WECHAT", "merchant_seq", "MCH" + id, "apply_key", key);
        }
    }

    /**
     * An unpaid WECHAT order {@code id + n} (seq {@code SEQ-}, bill {@code BILL-}, admission {@code ADM-}, patient
     * {@code PAT-} plus it) of app T6APP in the test's hospital; column/value pairs override the order's columns.
     */
    protected String order(String n, int servType, String amount, Object... extra) {
        String o = id + n;
        insert("patient", "x_id", "PAT-" + o, "patient_name", "李雷", "gender", 1, "idcard", ID_CARD);
        insert("service_pay_bill", "id", "BILL-" + o, "app_code", "T6APP", "organ_id", hosp, "out_trade_no", "SEQ-" + o,
                "deal_trade_no", "DEAL-" + o, "pay_channel", "WECHAT", "order_amount", amount, "deal_amount", amount,
                "status", 0, "work_service_code", servType == 1 ? "HOS" : "NOS", "create_time", new Date());
        Object[] cols = {"x_id", o, "order_seq", "SEQ-" + o, "deal_seq", "DEAL-" + o, "app_code", "T6APP", "organ_id", hosp,
                "hospital_id", hosp, "hospital_name", "示范医院", "dept_id", 201, "doctor_id", "3001", "doctor_name", "张明",
                "doctor_type", 1, "patient_id", "PAT-" + o, "id_card", ID_CARD, "serv_type", servType, "serv_time", 30,
                "total_num", 20, "status", 0, "pay_amount", amount, "pay_method", "WECHAT", "bill_pay_id", "BILL-" + o};
        Object[] all = Arrays.copyOf(cols, cols.length + extra.length);
        System.arraycopy(extra, 0, all, cols.length, extra.length);
        insert("inquiry_order", all);
        insert("inquiry_admission", "x_id", "ADM-" + o, "order_id", o, "organ_id", hosp, "patient_id", "PAT-" + o,
                "doctor_id", "3001", "doctor_name", "张明", "serv_type", servType, "status", 0);
        return o;
    }

    /** A paid order: order and bill paid by the pay centre, admission waiting for the doctor. */
    protected String paidOrder(String n, String amount) {
        String o = order(n, 1, amount, "status", 1, "bank_trade_no", "PT-" + n, "payment_time", new Date());
        jdbcTemplate.update("update service_pay_bill set status = 1, trade_status = 'SUCCESS', trade_no = ?, trade_time = NOW() where id = ?",
                "PT-" + n, "BILL-" + o);
        jdbcTemplate.update("update inquiry_admission set status = 1 where x_id = ?", "ADM-" + o);
        return o;
    }

    /** The pay centre's notification of the order's payment (refund fields added by the caller); send() signs it. */
    protected ResponseNotifyRestVo notice(String o, String amount) {
        ResponseNotifyRestVo n = new ResponseNotifyRestVo();
        n.setReturnCode("SUCCESS");
        n.setResultCode("SUCCESS");
        n.setOutTradeNo("SEQ-" + o);
        n.setDealTradeNo("DEAL-" + o);
        n.setTradeNo("PT-" + o);
        n.setPayChannel("WECHAT");
        n.setTotalAmount(new BigDecimal(amount));
        n.setPayTime(new Date());
        return n;
    }

    protected JSONObject send(String path, ResponseNotifyRestVo n, String signKey) {
        n.setSign(null);
        n.setSign(SignUtil.createSign(SignUtil.getKeyAndValue(n), signKey));
        return JSON.parseObject(rest.postForObject(path, n, String.class));
    }

    protected JSONObject post(String path, Object body) {
        return JSON.parseObject(rest.postForObject(path, body instanceof String ? JSON.parseObject((String) body) : body, String.class));
    }

    protected Map<String, Object> row(String sql, Object... args) {
        return jdbcTemplate.queryForMap(sql, args);
    }

    /** The body of the last stand-in call to the path whose body mentions the text. */
    protected JSONObject call(String path, String mentioning) {
        JSONObject found = null;
        for (JSONObject c : standIn.calls(path)) {
            if (c.getString("body").contains(mentioning)) {
                found = JSON.parseObject(c.getString("body"));
            }
        }
        if (found == null) {
            fail("no call to " + path + " about " + mentioning);
        }
        return found;
    }

    /** The messages waiting in a queue, read and put back. */
    protected String queued(String queue) {
        return rabbitTemplate.execute(ch -> {
            StringBuilder sb = new StringBuilder();
            long tag = -1;
            for (GetResponse r; (r = ch.basicGet(queue, false)) != null; tag = r.getEnvelope().getDeliveryTag()) {
                sb.append(new String(r.getBody(), StandardCharsets.ISO_8859_1)).append('\n');
            }
            if (tag >= 0) {
                ch.basicNack(tag, true, true);
            }
            return sb.toString();
        });
    }

    protected void insert(String table, Object... kv) {
        Map<String, Object> m = map(kv);
        jdbcTemplate.update("insert into " + table + " (" + String.join(",", m.keySet()) + ") values ("
                + String.join(",", Collections.nCopies(m.size(), "?")) + ")", m.values().toArray());
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }
}
