/*
 * Helps the admission tests write rows through the shared JdbcTemplate, read back what standIn
 * recorded, poll until asynchronous effects show up, and look into RabbitMQ TTL queues without
 * consuming them. A test usually builds rows with insert, calls a service, then checks the results
 * with row, imTypes, callsWith, or queued and hasTask, wrapped in waitFor when the effect arrives
 * later. Ids come from uid with a nanoTime suffix, so rows of different tests can share one
 * database without colliding.
 */
package com.tormeria.onlineoutpatient.core.admission;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.GetResponse;
import com.tormeria.onlineoutpatient.core.IntegrationTestBase;
import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;
import org.springframework.beans.factory.annotation.Autowired;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** Rows, recorded IM messages and queued tasks shared by the tests of issue 9. */
abstract class AdmissionTestSupport extends IntegrationTestBase {

    /**
     * Base name of the delay queues; queued appends ".ttl.<seconds>" to it to name one queue per
     * TTL.
     */
    static final String DELAY_QUEUE = "byh-online-outpatient-delay-queue";

    @Autowired
    private CachingConnectionFactory rabbit;

    /**
     * Appends System.nanoTime() to the prefix, so two calls in one JVM give different ids, e.g.
     * "T9A-" followed by the current nanosecond counter.
     */
    static String uid(String prefix) {
        return prefix + System.nanoTime();
    }

    /** INSERT INTO table from column/value pairs; a later pair overrides an earlier one of the same column. */
    void insert(String table, Object... kv) {
        // LinkedHashMap keeps the columns in the order given, so keySet and values line up with
        // the placeholders; a repeated column keeps its first position but takes the later value.
        // kv must hold whole pairs: an odd length makes kv[i + 1] throw.
        Map<String, Object> values = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            values.put((String) kv[i], kv[i + 1]);
        }
        // One "?" per distinct column, e.g. three pairs give "?, ?, ?"; the table and column names
        // go into the SQL text and only the values are bound.
        String marks = String.join(", ", Collections.nCopies(values.size(), "?"));
        jdbcTemplate.update("INSERT INTO " + table + " (" + String.join(", ", values.keySet()) + ") VALUES (" + marks + ")",
                values.values().toArray());
    }

    Map<String, Object> row(String table, String id) {
        // queryForMap throws when no row, or more than one row, has this x_id, so callers get a
        // failure rather than null for an unknown id.
        return jdbcTemplate.queryForMap("SELECT * FROM " + table + " WHERE x_id = ?", id);
    }

    /** content.type of each IM message the stand-in got for this admission, in order. */
    static List<String> imTypes(String admId) {
        List<String> types = new ArrayList<>();
        // Each entry reads "type>toAppCode", e.g. "doctorReceive>EHOS_PATIENT"; messages of other
        // admissions are skipped and the order is that of standIn.calls.
        for (JSONObject call : standIn.calls("/im/message/send")) {
            JSONObject body = JSON.parseObject(call.getString("body"));
            if (admId.equals(body.getString("appointmentId"))) {
                types.add(body.getJSONObject("content").getString("type") + ">" + body.getString("toAppCode"));
            }
        }
        return types;
    }

    static long callsWith(String path, String text) {
        // String.valueOf turns an absent body or query into the text "null" instead of failing; a
        // call counts once when either part contains the text.
        return standIn.calls(path).stream().filter(c -> String.valueOf(c.getString("body")).contains(text)
                || String.valueOf(c.getString("query")).contains(text)).count();
    }

    interface Check {
        boolean done() throws Exception;
    }

    static void waitFor(String what, Check check) throws Exception {
        // At most 100 checks 100 ms apart, about ten seconds; the check after the loop turns a
        // timeout into an assertion failure carrying what.
        for (int i = 0; i < 100 && !check.done(); i++) {
            Thread.sleep(100);
        }
        assertTrue(check.done(), what);
    }

    /** Bodies waiting in target's TTL queues whose TTL (s) lies in [from, to]. */
    List<String> queued(String target, long from, long to) throws Exception {
        // One name per whole second in [from, to], both ends included, e.g. 1190 to 1200 gives
        // eleven queues; the window absorbs the seconds that pass between scheduling a task and
        // checking it.
        List<String> names = new ArrayList<>();
        for (long s = from; s <= to; s++) {
            names.add(target + ".ttl." + s);
        }
        return peek(names);
    }

    /** Bodies waiting in these queues, unacknowledged: closing the connection puts them back. */
    List<String> peek(List<String> queues) throws Exception {
        List<String> out = new ArrayList<>();
        // A separate native connection, so closing it at the end of the try hands every
        // unacknowledged message back to its queue.
        try (Connection c = rabbit.getRabbitConnectionFactory().newConnection()) {
            for (String q : queues) {
                // A fresh channel per queue, because basicGet on a queue that does not exist fails
                // with IOException and leaves that channel unusable.
                Channel ch = c.createChannel();
                try {
                    // autoAck false keeps each message held but unacknowledged, so peeking removes
                    // nothing; the loop stops when basicGet returns null, i.e. the queue has no
                    // more messages.
                    for (GetResponse g; (g = ch.basicGet(q, false)) != null; ) {
                        out.add(new String(g.getBody(), StandardCharsets.UTF_8));
                    }
                } catch (IOException noSuchQueue) {
                    // no task was queued with this TTL
                }
            }
        }
        return out;
    }

    static boolean hasTask(List<String> bodies, int type, String id) {
        // Matches the raw JSON text: the type must appear as "type": followed by the number with
        // no space, and the id must appear in double quotes.
        return bodies.stream().anyMatch(b -> b.contains("\"type\":" + type) && b.contains("\"" + id + "\""));
    }
}
