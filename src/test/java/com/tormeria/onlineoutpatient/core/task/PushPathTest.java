/*
 * Checks what each outbound channel used by the delayed tasks receives, by queuing a real task and
 * reading the recorded calls. Most tests reach the pushes through visitTime, which sends type 3
 * for a status 16 admission; others use type 2 or type 4. calls() waits for the expected count and
 * skips the test when another consumer may have taken the task. The last test turns the Alipay
 * order sync flag on, reads the Alipay medical queue itself, and restores the flag.
 */
package com.tormeria.onlineoutpatient.core.task;

import com.alibaba.fastjson.JSONObject;
import com.tormeria.onlineoutpatient.core.common.properties.ProjProperties;
import com.tormeria.onlineoutpatient.core.config.RabbitMqConfig;
import org.junit.jupiter.api.Test;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;

import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * The pushes and messages the delayed tasks send (PushUtils with the stand-in's push config, WeChat and Alipay
 * mini-program, Umeng Android/iOS, SMS, GoEasy, IM) and the Alipay medical order queue, each run through the broker.
 */
class PushPathTest extends TaskTestSupport {

    @Autowired
    private ProjProperties projProperties;
    @Autowired
    private RabbitTemplate rabbitTemplate;

    /** A booked admission of a new order reaching its visit time (task type 3). */
    private String visitTime(String appCode, String source) {
        // Paid order (status 1, amount 30) with source stored as small_program_source.
        String orderId = order(appCode, 1, "30", source);
        // Status 16 admission ending in an hour, the setup the type 3 test moves to waiting.
        String admId = adm(orderId, 16, null, 3_600_000);
        send(3, orderId);
        return admId;
    }

    @Test
    void wechatSubscribeMessageReachesThePatientOfAWechatOrder() {
        String admId = visitTime("GNYFY", "WX");
        JSONObject push = body(calls("/push/wechat", admId, 1).get(0));
        assertEquals("GNYFY", push.getString("appCode"));
        // admId is order id + "-A", so replacing -A with -U gives the patient's user_id from
        // order().
        assertEquals(admId.replace("-A", "-U"), push.getString("userId"));
        assertEquals("treatment_notify", push.getString("templateCode"));
        assertEquals("pages/inquiry/detail?admId=" + admId, push.getString("page"));
        assertEquals(admId, push.getJSONObject("data").getString("admId"));
    }

    @Test
    void alipaySubscribeMessageReplacesWechatForAlipayMiniProgramOrders() {
        // Source ZFB; the admission has status 1 and ends now, so the type 2 task sends the
        // timeout notice.
        String orderId = order("GNYFY", 1, "0", "ZFB");
        String admId = adm(orderId, 1, null, 0);
        send(2, orderId);
        JSONObject push = body(calls("/push/alipay", admId, 1).get(0));
        assertEquals(orderId + "-U", push.getString("userId"));
        assertEquals("timeout_processing_notification", push.getString("templateCode"));
        assertEquals("张明", push.getJSONObject("data").getString("doctorName"));
        // No WeChat push may mention this admission.
        assertTrue(standIn.calls("/push/wechat").stream().noneMatch(c -> c.getString("body").contains(admId)));
    }

    @Test
    void umengPushUsesTheConfigOfEachUserTypeAndDevice() {
        String admId = visitTime("GNYFY", "WX");
        // The patient's Android push comes first, then the doctor's.
        List<JSONObject> android = calls("/push/android", admId, 2);
        JSONObject patient = body(android.get(0));
        assertEquals("um-pat-android", patient.getString("appKey"));
        assertEquals("um-pat-android-secret", patient.getString("appMasterSecret"));
        assertEquals(admId.replace("-A", "-U"), patient.getString("alias"));
        assertEquals("um-doc-android", body(android.get(1)).getString("appKey"));
        List<JSONObject> ios = calls("/push/ios", admId, 1);
        assertEquals(1, ios.size(), "the patient app has no iOS config");
        assertEquals("um-doc-ios", body(ios.get(0)).getString("appKey"));
        assertEquals("3001", body(ios.get(0)).getString("alias"));
        // The keys come from the push config fetched with configKey=youmengPush.
        assertTrue(standIn.calls("/push/config").stream().anyMatch(c -> c.getString("query").contains("configKey=youmengPush")));
    }

    @Test
    void smsTemplateComesFromTheAppsSmsConfig() {
        // App HYT, unlike GNYFY, gets an SMS and no Umeng push.
        String admId = visitTime("HYT", "WX");
        JSONObject sms = body(calls("/sms/send", admId, 1).get(0));
        assertEquals("SMS_DOC_101", sms.getString("templateCode"));
        assertEquals("HYT", sms.getString("appCode"));
        assertEquals("3001", sms.getString("userId"));
        // templateParam is a JSON string inside the body, so it is parsed again to read
        // patientName.
        assertEquals("测试患者", JSONObject.parseObject(sms.getString("templateParam")).getString("patientName"));
        calls("/goeasy/publish", admId, 1);
        assertTrue(standIn.calls("/push/android").stream().noneMatch(c -> c.getString("body").contains(admId)),
                "HYT has no youmengPush config, so no app push");
    }

    @Test
    void goEasyTellsTheDoctorsDeskOfTheWaitingPatient() {
        String admId = visitTime("GNYFY", "WX");
        JSONObject publish = body(calls("/goeasy/publish", admId, 1).get(0));
        assertEquals("3001", publish.getString("channel"));
        JSONObject content = JSONObject.parseObject(publish.getString("content"));
        assertEquals("newOrderToReceive", content.getString("type"));
        // admId minus -A, which is the order id.
        assertEquals(admId.replace("-A", ""), content.getString("orderId"));
        assertEquals("测试患者", content.getString("patientName"));
    }

    @Test
    void imMessagesReachPatientAndDoctorOfTheConsultation() {
        String orderId = order("GNYFY", 1, "0", "WX");
        // Status 17 admission with a booked slot; type 4 sends the patient and doctor IMs.
        String admId = adm(orderId, 17, null, 0);
        schedule(orderId);
        send(4, orderId);
        List<JSONObject> im = calls("/im/message/send", admId, 2);
        JSONObject patient = body(im.get(0));
        JSONObject doctor = body(im.get(1));
        assertEquals("zxzx", patient.getString("businessCode"));
        assertEquals(orderId, patient.getString("orderId"));
        assertEquals("EHOS_PATIENT", patient.getString("toAppCode"));
        assertEquals(orderId + "-U", patient.getString("toUserId"));
        assertEquals("EHOS_DOCTOR", doctor.getString("toAppCode"));
        assertEquals("3001", doctor.getString("toUserId"));
        assertEquals("passNumOutTime", doctor.getJSONObject("content").getString("type"));
        assertTrue(doctor.getJSONObject("content").getString("text").contains("测试患者"));
    }

    @Test
    void orderInformationGoesToTheAlipayMedicalQueueWhileSyncIsOn() {
        String orderId = order("GNYFY", 1, "0", "WX");
        String admId = adm(orderId, 16, null, 0);
        // Saved so the finally block restores it for later tests in the shared context.
        Boolean was = projProperties.getAlipayOrderStart();
        projProperties.setAlipayOrderStart(true);
        try {
            send(4, orderId);
            awaitAdm(admId, 11);
            // Polls up to 5 s, 500 ms per receive; each receive takes the message off the queue,
            // including other orders' messages.
            for (long until = System.currentTimeMillis() + 5_000; System.currentTimeMillis() < until; ) {
                Message m = rabbitTemplate.receive(RabbitMqConfig.ALI_MEDICAL_ORDER_QUEUE, 500);
                // Matches the exact JSON field text, so another order's message is not taken for
                // this one.
                if (m != null && new String(m.getBody(), StandardCharsets.UTF_8).contains("\"orderId\":\"" + orderId + "\"")) {
                    return;
                }
            }
            // Skips rather than fails when the task may have gone to another instance's listener.
            assumeTrue(receivedHere(orderId) || soleConsumerSinceStart(DELAY_QUEUE), "another running instance consumed the task for " + orderId);
            fail("no order information queued for " + orderId);
        } finally {
            projProperties.setAlipayOrderStart(was);
        }
    }
}
