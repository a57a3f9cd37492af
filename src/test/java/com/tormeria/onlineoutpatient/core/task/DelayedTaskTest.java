/*
 * Drives delayed order task types 1 to 8, and the three-minute warning, through the real broker.
 * Each test then checks the rows and the recorded outbound calls that follow. Rows come from the
 * TaskTestSupport helpers order, adm and schedule, and tasks go out with send or
 * orderSender.sendDelay. Results are read with await, awaitAdm or calls, which poll for up to 20
 * s. Where a task must change nothing, a second order's awaited change shows that the queue has
 * already moved past it.
 */
package com.tormeria.onlineoutpatient.core.task;

import com.alibaba.fastjson.JSONObject;
import com.tormeria.onlineoutpatient.core.config.RabbitMqConfig;
import com.tormeria.onlineoutpatient.core.dao.AdmissionMapper;
import com.tormeria.onlineoutpatient.core.model.AdmissionEntity;
import com.tormeria.onlineoutpatient.core.service.AdmissionService;
import com.tormeria.onlineoutpatient.core.utils.RedisUtil;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * TopicCustomerService.orderDelayQueue1 for each task type and threeMinPre, fed through OrderSender, the TTL queue
 * and the dead-letter exchange. Each test runs a second order that the task leaves alone (sent first, so a sole
 * consumer has handled it when the first order's result shows).
 */
class DelayedTaskTest extends TaskTestSupport {

    /**
     * Used by the type 1 test to seed the key "yb_" + order id, which the cancellation must
     * delete.
     */
    @Autowired
    private RedisUtil redisUtil;
    /**
     * Called directly by the first threeMinPre test, bypassing the queue.
     */
    @Autowired
    private AdmissionService admissionService;
    /**
     * Inserts that test's admission through the program's own insert instead of admAt.
     */
    @Autowired
    private AdmissionMapper admissionMapper;

    /**
     * Returns the raw column value, so the asserts against the literals -1 and 1 pass only when
     * the column comes back as an Integer.
     */
    private Object orderStatus(String orderId) {
        return row("SELECT status FROM inquiry_order WHERE x_id=?", orderId).get("status");
    }

    /**
     * Single-value query unboxed to int, used for COUNT(*) and slot counts.
     */
    private int count(String sql, Object... args) {
        return jdbcTemplate.queryForObject(sql, Integer.class, args);
    }

    /**
     * schedule() starts available_count at 5, so a reading of 6 means exactly one number was given
     * back.
     */
    private int slot(long id) {
        return count("SELECT available_count FROM schedule_record WHERE id=?", id);
    }

    /**
     * Parses the recorded call's body as JSON and reads content.type.
     */
    private static String imType(JSONObject call) {
        return body(call).getJSONObject("content").getString("type");
    }

    /** The order gets a hospital of its own with a merchant and a trade number, so that the pay centre takes its refund. */
    private void refundable(String orderId) {
        // Replaces the shared hospital H1 that order() sets with orderId-H, so only this order
        // matches the merchant rows inserted below.
        jdbcTemplate.update("UPDATE inquiry_order SET hospital_id=?, order_seq=? WHERE x_id=?", orderId + "-H", orderId + "-SEQ", orderId);
        jdbcTemplate.update("INSERT INTO inquiry_mch_code(x_id,app_code,hospital_id) VALUES(?,'GNYFY',?)", orderId + "-M", orderId + "-H");
        // Keyed to app GNYFY and biz NOS, the app code that these tests' orders carry.
        jdbcTemplate.update("INSERT INTO service_merchant_config(x_id,app_code,hospital_id,biz_sys_seq,apply_name,merchant_seq,apply_key) "
                + "VALUES(?,'GNYFY',?,'NOS','WX','MCH1','KEY1')", orderId + "-C", orderId + "-H");
    }

    @Test
    void type1CancelsAnUnpaidOrderUndoesItsInsuranceOrderAndGivesBackTheSlot() {
        // Both orders book one slot, but only the unpaid order (status 0) may be cancelled, so the
        // slot must end at 6, not 7.
        String paid = order("GNYFY", 1, "30", "WX");
        String unpaid = order("GNYFY", 0, "30", "WX");
        long slot = schedule(paid, unpaid);
        // Makes the unpaid order an insurance order; its clinic code must come back as appointId
        // in the HIS cancel call.
        jdbcTemplate.update("UPDATE inquiry_order SET fund_type='2', clinic_code=?, id_card='360702199001011234' WHERE x_id=?", unpaid + "-L", unpaid);
        // The cancellation must delete this cached insurance order and send its payOrdId to the
        // undo call.
        redisUtil.set("yb_" + unpaid, "{\"payOrdId\":\"" + unpaid + "\"}");
        send(1, paid);
        send(1, unpaid);

        // 5 numbers plus the one the unpaid order gives back.
        await(() -> slot(slot), n -> n == 6);
        assertEquals(-1, orderStatus(unpaid));
        // The unpaid order's bill row (order id + "-BP") is deleted, while the paid order's row
        // stays.
        assertEquals(0, count("SELECT COUNT(*) FROM service_pay_bill WHERE id=?", unpaid + "-BP"));
        assertNull(redisUtil.get("yb_" + unpaid));
        assertEquals(unpaid, body(calls("/medicare/medicalPayment/ybAliUndoOrder", unpaid, 1).get(0)).getString("payOrdId"));
        // The HIS cancel call nests its fields under body.
        assertEquals(unpaid + "-L", body(calls("/his/appoint/cancel", unpaid + "-L", 1).get(0)).getJSONObject("body").getString("appointId"));
        assertEquals(1, orderStatus(paid));
        assertEquals(1, count("SELECT COUNT(*) FROM service_pay_bill WHERE id=?", paid + "-BP"));
    }

    @Test
    void type2ClosesFreeAndRefundsPaidVisitsTheDoctorNeverTook() {
        // The free order (amount 0) is closed, and the paid one (30) is refunded; both admissions
        // have status 1 and end 1 s from now.
        String free = order("GNYFY", 1, "0", "WX");
        String paid = order("GNYFY", 1, "30", "WX");
        String freeAdm = adm(free, 1, null, 1000);
        String paidAdm = adm(paid, 1, null, 1000);
        // Without a merchant the refund is refused, as the next test shows.
        refundable(paid);
        // Uses sendDelay's single-argument form instead of send()'s 300 ms queue.
        orderSender.sendDelay(task(2, free));
        orderSender.sendDelay(task(2, paid));

        awaitAdm(freeAdm, 9);
        assertEquals(1, orderStatus(free));
        assertEquals("expireRefund", imType(calls("/im/message/send", freeAdm, 2).get(0)));
        // Waits for admission status 8 and the order's bill_refund_id together, then checks the
        // remark in both message and x_remark, and order status 2.
        Map<String, Object> p = await(() -> adm(paidAdm), r -> Objects.equals(r.get("status"), 8) && r.get("bill_refund_id") != null);
        assertEquals("超时未接诊退款", p.get("message"));
        assertEquals("超时未接诊退款", p.get("x_remark"));
        assertEquals(2, p.get("ostatus"));
        // The refund bill row is polled rather than read once.
        await(() -> count("SELECT COUNT(*) FROM service_pay_bill WHERE id=?", p.get("bill_refund_id")), n -> n == 1);
    }

    @Test
    void type2LeavesAPaidVisitWhoseRefundFails() {
        String paid = order("GNYFY", 1, "30", "WX");
        String marker = order("GNYFY", 1, "0", "WX");
        // Same setup as above, but without refundable(), so the paid order keeps hospital H1,
        // which has no merchant.
        String paidAdm = adm(paid, 1, null, 1000);
        String markerAdm = adm(marker, 1, null, 1000);
        // no merchant for the paid order's hospital: the refund is refused
        send(2, paid);
        send(2, marker);

        // The marker was queued after the paid order; once it reaches 9, the paid visit must still
        // show admission and order status 1.
        awaitAdm(markerAdm, 9);
        assertEquals(1, adm(paidAdm).get("status"));
        assertEquals(1, orderStatus(paid));
    }

    @Test
    void type3MovesABookedPatientToWaiting() {
        // This order gets no admission row; the task must neither create one nor send anything
        // about it.
        String noAdmission = order("GNYFY", 1, "30", "WX");
        String booked = order("GNYFY", 1, "30", "WX");
        // Status 16, ending in an hour; type 3 must move it to status 1 and set convert_wait_time.
        String bookedAdm = adm(booked, 16, null, 3_600_000);
        send(3, noAdmission);
        send(3, booked);

        assertNotNull(awaitAdm(bookedAdm, 1).get("convert_wait_time"));
        // Two IM calls, in order: the report card, then the waiting notice.
        List<JSONObject> im = calls("/im/message/send", bookedAdm, 2);
        assertEquals("waitingReportCard", imType(im.get(0)));
        assertEquals("patientWaiting", imType(im.get(1)));
        assertEquals(0, count("SELECT COUNT(*) FROM inquiry_admission WHERE order_id=?", noAdmission));
        assertTrue(callsAbout(noAdmission).isEmpty());
    }

    @Test
    void type4ExpiresOrRefundsVisitsNobodyActedOn() {
        // Three admissions all ending now, with statuses 16, 17 and 1.
        String unreported = order("GNYFY", 1, "0", "WX");
        String passed = order("GNYFY", 1, "0", "WX");
        String waiting = order("GNYFY", 1, "30", "WX");
        String unreportedAdm = adm(unreported, 16, null, 0);
        String passedAdm = adm(passed, 17, null, 0);
        String waitingAdm = adm(waiting, 1, null, 0);
        // Only the status 17 order books a slot, so giving its number back takes the slot from 5
        // to 6.
        long slot = schedule(passed);
        send(4, unreported);
        send(4, passed);
        send(4, waiting);

        // Status 16 must end at admission status 11 with order status 6.
        Map<String, Object> u = await(() -> adm(unreportedAdm), r -> Objects.equals(r.get("status"), 11) && Objects.equals(r.get("ostatus"), 6));
        assertEquals("患者超时未候诊", u.get("x_remark"));
        assertEquals("过号超时未重新候诊退款", awaitAdm(passedAdm, 9).get("x_remark"));
        assertEquals(6, slot(slot));
        Map<String, Object> w = await(() -> adm(waitingAdm), r -> Objects.equals(r.get("status"), 11) && Objects.equals(r.get("ostatus"), 2));
        assertEquals("超时未接诊退款", w.get("x_remark"));
        assertEquals("expireRefund", imType(calls("/im/message/send", waitingAdm, 2).get(0)));
    }

    @Test
    void type5EndsConsultationsWhoseTimeRanOutAndRequeuesWhileTimeRemains() {
        String ended = order("GNYFY", 1, "30", "WX");
        String unconfirmed = order("GNYFY", 1, "0", "WX");
        // ended ended 60 s ago; unconfirmed (consultation status 1) ends 2 s from now, so its
        // first task, due after 300 ms, runs before the end.
        String endedAdm = adm(ended, 2, 0, -60_000);
        String unconfirmedAdm = adm(unconfirmed, 2, 1, 2_000);
        orderSender.sendDelay(task(5, ended));
        send(5, unconfirmed);

        // Status 4 with current_num 0; adm() inserted 3.
        assertEquals(0, awaitAdm(endedAdm, 4).get("current_num"));
        assertEquals("expiredFinish", imType(calls("/im/message/send", endedAdm, 2).get(0)));
        Map<String, Object> u = awaitAdm(unconfirmedAdm, 11);
        assertEquals("超时未确认候诊退款", u.get("x_remark"));
        // after_end is x_update_time >= end_time as computed in adm(), so 1 means the row was last
        // written at or after the end.
        assertEquals(1, ((Number) u.get("after_end")).intValue(), "closed only after the end time, by the requeued task");
    }

    @Test
    void type6RemindsTheDoctorTenMinutesBeforeTheEnd() {
        String finished = order("GNYFY", 1, "30", "WX");
        String open = order("GNYFY", 1, "30", "WX");
        // Both end in 601 s, just over ten minutes; the finished admission (status 3) must get no
        // call at all.
        String finishedAdm = adm(finished, 3, 0, 601_000);
        String openAdm = adm(open, 2, 0, 601_000);
        orderSender.sendDelay(task(6, finished));
        orderSender.sendDelay(task(6, open));

        // Doctor 3001 gets the IM and an Umeng push per platform with the doctor app's keys.
        JSONObject im = body(calls("/im/message/send", openAdm, 1).get(0));
        assertEquals("tenMinutesBeforeEnd", im.getJSONObject("content").getString("type"));
        assertEquals("3001", im.getString("toUserId"));
        assertEquals("um-doc-android", body(calls("/push/android", openAdm, 1).get(0)).getString("appKey"));
        assertEquals("um-doc-ios", body(calls("/push/ios", openAdm, 1).get(0)).getString("appKey"));
        assertTrue(callsAbout(finishedAdm).isEmpty());
    }

    @Test
    void type7EndsATimedOutPreApplication() {
        String finished = order("GNYFY", 1, "30", "WX");
        String pre = order("GNYFY", 1, "30", "WX");
        // Both ended a second ago; keep_order=1 and a ref row with pre_status '0' make pre a
        // pre-application, which must end at status 3 with pre_status '2'.
        String finishedAdm = adm(finished, 3, 0, -1000);
        String preAdm = adm(pre, 2, 0, -1000);
        jdbcTemplate.update("UPDATE inquiry_order SET keep_order=1 WHERE x_id=?", pre);
        jdbcTemplate.update("INSERT INTO medical_admission_ref(x_id,admission_id,pre_status,unique_id) VALUES(?,?,'0',?)", pre + "-R", preAdm, pre);
        orderSender.sendDelay(task(7, finished));
        orderSender.sendDelay(task(7, pre));

        await(() -> adm(preAdm), r -> Objects.equals(r.get("status"), 3) && "订单超时结束".equals(r.get("x_remark")));
        assertEquals("2", row("SELECT pre_status FROM medical_admission_ref WHERE x_id=?", pre + "-R").get("pre_status"));
        assertEquals("zkPreFail", imType(calls("/im/message/send", preAdm, 1).get(0)));
        assertEquals("order_cancel_notify", body(calls("/push/wechat", preAdm, 1).get(0)).getString("templateCode"));
        // x_remark stays null, so type 7 left the status 3 admission alone.
        assertNull(adm(finishedAdm).get("x_remark"));
    }

    @Test
    void type7LeavesAPreApplicationWhoseTimeRemains() {
        String running = order("GNYFY", 1, "30", "WX");
        String marker = order("GNYFY", 1, "0", "WX");
        // Ends in ten minutes, so type 7 must leave status 2 and pre_status '0' unchanged.
        String runningAdm = adm(running, 2, 0, 600_000);
        String markerAdm = adm(marker, 16, null, 0);
        jdbcTemplate.update("UPDATE inquiry_order SET keep_order=1 WHERE x_id=?", running);
        jdbcTemplate.update("INSERT INTO medical_admission_ref(x_id,admission_id,pre_status,unique_id) VALUES(?,?,'0',?)", running + "-R", runningAdm, running);
        send(7, running);
        // A type 4 task on a status 16 admission ending now; its status 11 shows the queue passed
        // the type 7 task.
        send(4, marker);

        awaitAdm(markerAdm, 11);
        assertEquals(2, adm(runningAdm).get("status"));
        assertEquals("0", row("SELECT pre_status FROM medical_admission_ref WHERE x_id=?", running + "-R").get("pre_status"));
    }

    @Test
    void type8RemindsTheDoctorOfAnOverdueFollowUp() {
        String noAdmission = order("GNYFY", 1, "30", "WX");
        String followUp = order("GNYFY", 1, "30", "WX");
        // Status 3 admission ending now; the doctor's push must carry the order id in
        // data.orderId.
        adm(followUp, 3, 0, 0);
        send(8, noAdmission);
        send(8, followUp);

        JSONObject push = body(calls("/push/wechat", followUp, 1).get(0));
        assertEquals("timeout_processing_notification", push.getString("templateCode"));
        assertEquals("3001", push.getString("userId"));
        assertEquals(followUp, push.getJSONObject("data").getString("orderId"));
        assertTrue(callsAbout(noAdmission).isEmpty());
    }

    /** The admission is created as the program creates it (no extend count), which threeMinPre reads as a number. */
    @Test
    void threeMinPreWarnsPatientAndDoctorThreeMinutesBeforeTheEnd() {
        String finished = order("GNYFY", 1, "30", "WX");
        String open = order("GNYFY", 1, "30", "WX");
        // Status 3, ending in 183 s; its queued warning must produce no call.
        String finishedAdm = adm(finished, 3, 0, 183_000);
        // end is cut to a whole second, 184 to 185 s ahead: now 1000.7 s gives end 1185 s, 184.3 s
        // away.
        long end = (System.currentTimeMillis() / 1000 + 185) * 1000;
        AdmissionEntity a = new AdmissionEntity();
        a.setXId(open + "-A");
        a.setOrderId(open);
        a.setPatientId(open + "-P");
        a.setDoctorId("3001");
        a.setStatus(2);
        a.setEndTime(new Date(end));
        admissionMapper.insertAdvisoryRecord(a);
        String openAdm = a.getXId();
        orderSender.sendDelay(RabbitMqConfig.INQUIRY_END_PRE_QUEUE, finishedAdm, 300);
        // Sleeps until 182.5 s remain, which is 1.5 to 2.5 s from now.
        sleep(end - 182_500 - System.currentTimeMillis());
        // Runs on the test thread, so the open admission's result does not hang on which consumer
        // gets a message.
        admissionService.inquiryEndPrePush(openAdm);

        String queue = RabbitMqConfig.INQUIRY_END_PRE_QUEUE;
        // The patient's IM comes first; toUserId is open-U, the user_id that order() gave patient
        // open-P.
        List<JSONObject> im = calls("/im/message/send", openAdm, 2, queue);
        assertEquals("inquiryEndPre", imType(im.get(0)));
        assertEquals(open + "-U", body(im.get(0)).getString("toUserId"));
        // Two Android pushes, and one iOS push addressed to doctor 3001.
        assertEquals(2, calls("/push/android", openAdm, 2, queue).size());
        assertEquals("3001", body(calls("/push/ios", openAdm, 1, queue).get(0)).getString("alias"));
        assertTrue(callsAbout(finishedAdm).isEmpty());
    }

    @Test
    void threeMinPreWarnsWhenTheMessageComesALittleLate() {
        String open = order("GNYFY", 1, "30", "WX");
        // Ends in 180.5 s.
        String openAdm = adm(open, 2, 0, 180_500);
        // due about half a second after the three minutes
        orderSender.sendDelay(RabbitMqConfig.INQUIRY_END_PRE_QUEUE, openAdm, 1000);

        // The warning must still go out although fewer than 180 s remain when the task runs.
        assertEquals("inquiryEndPre", imType(calls("/im/message/send", openAdm, 1, RabbitMqConfig.INQUIRY_END_PRE_QUEUE).get(0)));
    }

    @Test
    void tasksForAnOrderThatDoesNotExistChangeNothing() {
        // An id with no rows anywhere; every task type from 1 to 8 is sent for it.
        String missing = uid("X");
        for (int type = 1; type <= 8; type++) {
            send(type, missing);
        }
        // Queued last; once its admission reaches 11, the tasks for the missing order have been
        // handled.
        String marker = order("GNYFY", 1, "0", "WX");
        String markerAdm = adm(marker, 16, null, 0);
        send(4, marker);

        awaitAdm(markerAdm, 11);
        assertTrue(callsAbout(missing).isEmpty());
        assertEquals(0, count("SELECT COUNT(*) FROM inquiry_admission WHERE order_id=? OR x_id=?", missing, missing));
        assertEquals(0, count("SELECT COUNT(*) FROM inquiry_order WHERE x_id=?", missing));
    }
}
