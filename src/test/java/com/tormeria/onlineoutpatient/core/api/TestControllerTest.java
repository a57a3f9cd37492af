/*
 * Integration tests that call the /test* endpoints through TestRestTemplate on the running server.
 * Results are checked in the JSON replies, in database rows, in Redis and in the request bodies
 * that standIn recorded for outgoing calls. Each test seeds its own rows with jdbcTemplate under
 * an id with a random UUID. get parses a reply into a JSONObject, and lastCallBody picks out the
 * latest matching outgoing request. The /test101 test turns a ProjProperties switch on and puts it
 * back in a finally block. The /test105 test sends raw HTTP over a socket and counts log lines
 * captured from standard output.
 */
package com.tormeria.onlineoutpatient.core.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.onlineoutpatient.core.IntegrationTestBase;
import com.tormeria.onlineoutpatient.core.common.properties.ProjProperties;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.ResponseEntity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** TestController's endpoints over HTTP, on rows and stand-in data made here. */
class TestControllerTest extends IntegrationTestBase {

    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private StringRedisTemplate redis;
    @Autowired
    private ProjProperties projProperties;
    @LocalServerPort
    private int port;

    /**
     * TestRestTemplate resolves relative paths against the server started for the test. The body
     * is read as text and then parsed, so a reply that is not JSON fails in parsing before any
     * assertion runs.
     */
    private JSONObject get(String url) {
        return JSON.parseObject(rest.getForObject(url, String.class));
    }

    /**
     * Goes through the calls recorded for path in order and keeps the last body that contains the
     * text, through reduce((a, b) -> b). If no body matches, the test fails with an AssertionError
     * that names both the path and the text. Matching on a UUID-based id keeps calls made by other
     * tests from being picked.
     */
    private String lastCallBody(String path, String containing) {
        return standIn.calls(path).stream().map(c -> c.getString("body")).filter(b -> b.contains(containing))
                .reduce((a, b) -> b).orElseThrow(() -> new AssertionError("no call to " + path + " with " + containing));
    }

    @Test
    void testLooksUpTheCardAndQueriesTheMedicalSettlement() {
        String id = "T10-" + UUID.randomUUID();
        jdbcTemplate.update("insert into patient(x_id, patient_name, idcard) values (?, '李雷', '360702199001011234')", id);
        // Two orders share the patient. The first carries the patient's ID card; the second, id +
        // "-nocard", carries a different card number and drives the failure reply below.
        jdbcTemplate.update("insert into inquiry_order(x_id, id_card, patient_id, clinic_code) values (?, '360702199001011234', ?, 'CLN-1'),"
                + " (?, '000000000000000000', ?, 'CLN-1')", id, id, id + "-nocard", id);
        // The settlement data is obtained by posting directly to standIn's payment endpoint. It is
        // then cached in Redis under "yb_" + id for /test to find. Its payOrdId and payToken are
        // checked in the outgoing query below.
        JSONObject yb = JSON.parseObject(rest.postForObject("http://127.0.0.1:" + standIn.port()
                + "/medicare/medicalPayment/nc/medicalInsurancePayment", JSON.parseObject(
                "{\"medfeeSumamt\":\"30.00\",\"mdtrt_cert_no\":\"360702199001011234\"}"), String.class))
                .getJSONObject("body").getJSONObject("data");
        redis.opsForValue().set("yb_" + id, yb.toJSONString());

        // /test answers "admission" for the order with the card. Its settlement query must carry
        // the cached payToken and the patient's name, and it is found by searching the bodies for
        // payOrdId.
        assertEquals("admission", get("/test?id=" + id).getString("data"));
        JSONObject query = JSON.parseObject(lastCallBody("/medicare/cz/medicalBusiness/queryMedicalSettlementOrder",
                yb.getString("payOrdId")));
        assertEquals(yb.getString("payToken"), query.getString("payToken"));
        assertEquals("李雷", query.getString("userName"));

        // Code "0" with msg "fail" is the failure shape; successful replies elsewhere, such as
        // /test2, use code "1".
        JSONObject noCard = get("/test?id=" + id + "-nocard");
        assertEquals("0", noCard.getString("code"));
        assertEquals("fail", noCard.getString("msg"));
    }

    @Test
    void test1EchoesTheValue() {
        assertEquals("T10-echo", get("/test1?value=T10-echo").getString("data"));
    }

    @Test
    void test2InsertsAndTest4To6ReadThePatientAdmission() {
        String remark = "T10-" + UUID.randomUUID();
        // Only the code is checked in the reply, so the new row's id is looked up afterwards by
        // the unique remark.
        assertEquals("1", JSON.parseObject(rest.postForObject("/test2", JSON.parseObject("{\"remark\":\"" + remark + "\"}"),
                String.class)).getString("code"));
        Long id = jdbcTemplate.queryForObject("select id from patient_admission where remark = ?", Long.class, remark);

        // /test4 returns the row as an object, /test5 only its remark, and /test6 the object
        // again. An id of -1 matches no row and gives a null data field.
        assertEquals(remark, get("/test4?id=" + id).getJSONObject("data").getString("remark"));
        assertEquals(remark, get("/test5?id=" + id).getString("data"));
        assertEquals(id, get("/test6?id=" + id).getJSONObject("data").getLong("id"));
        assertNull(get("/test6?id=-1").get("data"));
    }

    @Test
    void test7ReadsWhetherTheOrganIsPublic() {
        // Expects organ rows 1001 and 1002 to exist in the test database with flags 1 and 0.
        assertEquals("1", get("/test7?id=1001").getString("data"));
        assertEquals("0", get("/test7?id=1002").getString("data"));
    }

    @Test
    void test8ReadsBackWhatItWroteToRedis() {
        assertEquals("心血管1", get("/test8?userId=123").getString("deptName"));
        assertTrue(redis.opsForValue().get("yb_123").contains("心血管1"));
    }

    @Test
    void test101PushesTheDoctorStatesWhenTheSwitchIsOn() {
        String doc = "T10-" + UUID.randomUUID();
        // Three admissions for organ 1001: two with status 1 for doc and one with status 2 for doc
        // + "-busy". The expected push reports doc as ONLINE with waiting 2, and doc-busy as BUSY.
        jdbcTemplate.update("insert into inquiry_admission(x_id, organ_id, doctor_id, status) values (?, '1001', ?, 1),"
                + " (?, '1001', ?, 1), (?, '1001', ?, 2)", doc + "-1", doc, doc + "-2", doc, doc + "-3", doc + "-busy");
        // The old value, which may be null, is restored in finally, so the shared properties bean
        // is unchanged for other tests even if the call throws.
        Boolean before = projProperties.getAlipayDoctorStartStart();
        projProperties.setAlipayDoctorStartStart(true);
        try {
            assertEquals(200, rest.getForEntity("/test101", String.class).getStatusCodeValue());
        } finally {
            projProperties.setAlipayDoctorStartStart(before);
        }
        String body = lastCallBody("/alipay/medical/doctor/state", doc);
        // The exact JSON text is compared, so the check depends on the key order in the serialized
        // body.
        assertTrue(body.contains("{\"waiting\":2,\"doctorId\":\"" + doc + "\",\"organId\":\"1001\",\"state\":\"ONLINE\"}"), body);
        assertTrue(body.contains("\"doctorId\":\"" + doc + "-busy\",\"organId\":\"1001\",\"state\":\"BUSY\""), body);
    }

    /** /test105 is a GET that takes a JSON body, which RestTemplate's JDK connection does not send: a plain socket does. */
    @Test
    @ExtendWith(OutputCaptureExtension.class)
    void test105ReadsTheThreeAlipaySwitches(CapturedOutput out) throws Exception {
        // Content-Length 2 covers the body "{}", and Connection: close makes the server end the
        // response. Only the status line is read.
        try (Socket s = new Socket("127.0.0.1", port)) {
            s.getOutputStream().write(("GET /test105 HTTP/1.1\r\nHost: localhost\r\nContent-Type: application/json\r\n"
                    + "Content-Length: 2\r\nConnection: close\r\n\r\n{}").getBytes(StandardCharsets.UTF_8));
            String status = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
            // The expected status line ends in a space because no reason phrase follows 200.
            assertEquals("HTTP/1.1 200 ", status);
        }
        // Exactly three lines from TestController's logger must carry the message ending in false,
        // one for each switch read.
        assertEquals(3, Arrays.stream(out.getOut().split("\n"))
                .filter(l -> l.contains("api.TestController") && l.contains("推送状态关闭或空，停止执行：false")).count());
    }
}
