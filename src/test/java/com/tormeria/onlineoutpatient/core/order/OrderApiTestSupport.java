package com.tormeria.onlineoutpatient.core.order;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.onlineoutpatient.core.IntegrationTestBase;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * /order/* over HTTP. Each test gets its own ids: patient {@code pid} (user {@code uid}, 李雷's ID card and card of the
 * stand-in data) and app code {@code app}; orders go to doctor 3001 of organ 1001, known to the stand-in.
 */
abstract class OrderApiTestSupport extends IntegrationTestBase {

    static final String ID_CARD = "360702199001011234";

    @Autowired
    protected TestRestTemplate rest;

    /**
     * Keeps the first 13 characters of the UUID text, a block of 8 hex digits, a dash and 4 more,
     * giving an id such as T5-1b4e28ba-2fa1, to which each derived id adds its own suffix.
     */
    protected final String id = "T5-" + UUID.randomUUID().toString().substring(0, 13);
    protected final String pid = id + "-P";
    protected final String uid = id + "-U";
    protected final String app = id + "-APP";

    protected JSONObject post(String path, String json) {
        // The request text is parsed into a JSONObject so that it is sent as a JSON object body.
        // The answer is taken as a String and parsed by fastjson so that tests can read code, msg
        // and data directly.
        return JSON.parseObject(rest.postForObject(path, JSON.parseObject(json), String.class));
    }

    protected JSONObject get(String path) {
        return JSON.parseObject(rest.getForObject(path, String.class));
    }

    protected JSONObject standInPost(String path, String json) {
        return post("http://127.0.0.1:" + standIn.port() + path, json);
    }

    protected void patient() {
        insert("patient", map("x_id", pid, "user_id", uid, "patient_name", "李雷", "gender", 1, "idcard", ID_CARD,
                "card_no", "GN00001001"));
    }

    /** A paid order of the test's patient; extra column/value pairs override. */
    protected void order(String oid, String created, Object... extra) {
        // Defaults describe a paid order, with status 1 and payment time equal to creation time.
        // order_seq and deal_seq are derived from oid, so an oid ending in -O1 gives -O1-SEQ and
        // -O1-DEAL.
        Map<String, Object> m = map("x_id", oid, "x_create_time", created, "order_seq", oid + "-SEQ", "deal_seq", oid + "-DEAL",
                "app_code", app, "organ_id", "1001", "hospital_id", "1001", "hospital_name", "赣南示范医院", "dept_id", 201,
                "dept_name", "全科门诊", "doctor_id", "3001", "doctor_name", "张明", "patient_id", pid, "patient_user_id", uid,
                "serv_type", 1, "status", 1, "pay_amount", "10.00", "pay_method", "wx", "payment_time", created);
        // putAll runs after the defaults, so an extra pair such as "status", 0 turns the order
        // into an unpaid one. A pair with a null value stores a null in that column.
        m.putAll(map(extra));
        insert("inquiry_order", m);
    }

    protected void adm(String aid, String oid, int status, Object... extra) {
        Map<String, Object> m = map("x_id", aid, "order_id", oid, "organ_id", "1001", "patient_id", pid, "doctor_id", "3001",
                "doctor_name", "张明", "serv_type", 1, "status", status);
        m.putAll(map(extra));
        insert("inquiry_admission", m);
    }

    protected void insert(String table, Map<String, Object> row) {
        // Column names come from the map's keys and the values are bound to ? placeholders from
        // the same map, so a LinkedHashMap keeps them aligned. For example, three columns give
        // values (?,?,?).
        jdbcTemplate.update("insert into " + table + " (" + String.join(",", row.keySet()) + ") values ("
                + String.join(",", java.util.Collections.nCopies(row.size(), "?")) + ")", row.values().toArray());
    }

    protected static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        // Reads the arguments two at a time as key and value. An odd count fails with
        // ArrayIndexOutOfBoundsException at the last key, and a non-String key fails the cast. A
        // repeated key keeps its last value.
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    protected Object col(String sql, Object... args) {
        // queryForObject expects exactly one row; Spring throws when there are zero rows or more
        // than one. The result comes back in whatever Java type the driver maps the column to.
        return jdbcTemplate.queryForObject(sql, Object.class, args);
    }

    protected static List<String> pluck(JSONArray a, String field) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.size(); i++) {
            // Takes the field from each element in array order. An element without that field
            // contributes null.
            out.add(a.getJSONObject(i).getString(field));
        }
        return out;
    }
}
