package com.tormeria.onlineoutpatient.core.order;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;

import java.time.OffsetDateTime;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The order lists and single-order reads of /order/*. */
class OrderListApiTest extends OrderApiTestSupport {

    @Autowired
    private StringRedisTemplate redis;

    /** Two paid orders waiting for the doctor (admission status 1), the newer one second. */
    private void twoWaitingOrders() {
        // The two orders are a day apart, and O2 pays 20.00, so tests can tell it from O1 by date
        // or by amount.
        patient();
        order(id + "-O1", "2026-01-05 09:00:00");
        order(id + "-O2", "2026-01-06 09:00:00", "pay_amount", "20.00");
        adm(id + "-A1", id + "-O1", 1);
        adm(id + "-A2", id + "-O2", 1);
    }

    @Test
    void patientNetinquiryListPagesTheUsersOrdersNewestFirst() {
        twoWaitingOrders();
        // O3 is unpaid (status 0) with admission status 0, so it belongs only to the to-pay filter
        // and not to the waiting list.
        order(id + "-O3", "2026-01-07 09:00:00", "status", 0);
        adm(id + "-A3", id + "-O3", 0);
        // q is an unfinished JSON prefix that ends at pageNum. Each request appends the page
        // number, optional fields and the closing brace.
        String q = "{\"userId\":\"" + uid + "\",\"appCode\":\"" + app + "\",\"pageNum\":";
        // statusNum 2 selects the two waiting admissions and leaves the unpaid A3 out. A2 comes
        // first because its order is a day newer.
        JSONArray waiting = post("/order/patientNetinquiryList", q + "1,\"statusNum\":2}").getJSONArray("data");
        assertEquals(Arrays.asList(id + "-A2", id + "-A1"), pluck(waiting, "admId"));
        assertEquals("张明", waiting.getJSONObject(0).getString("doctorName"));
        // The title is not part of this test's rows, so the endpoint has to join it from the
        // doctor data already present for doctor 3001.
        assertEquals("主任医师", waiting.getJSONObject(0).getString("titleName"));
        assertEquals(2, waiting.getJSONObject(0).getIntValue("voStatus"));
        // compareTo is used so that 20 and 20.00 count as equal whatever scale the answer has.
        assertEquals(0, waiting.getJSONObject(0).getBigDecimal("payPrice").compareTo(new java.math.BigDecimal("20")));
        assertEquals(ID_CARD, waiting.getJSONObject(0).getString("idCard"));
        // With pageSize 1, page 2 holds the second entry of the list A2, A1, which is A1.
        JSONArray page2 = post("/order/patientNetinquiryList", q + "2,\"pageSize\":1,\"statusNum\":2}").getJSONArray("data");
        assertEquals(Collections.singletonList(id + "-A1"), pluck(page2, "admId"));
        // statusNum 1 selects unpaid admissions, so only A3 appears, with voStatus 1 and an expiry
        // time.
        JSONArray toPay = post("/order/patientNetinquiryList", q + "1,\"statusNum\":1}").getJSONArray("data");
        assertEquals(Collections.singletonList(id + "-A3"), pluck(toPay, "admId"));
        assertEquals(1, toPay.getJSONObject(0).getIntValue("voStatus"));
        assertNotNull(toPay.getJSONObject(0).get("expiredTime"));
    }

    @Test
    void doctorNetinquiryListPagesTheDoctorsAdmissions() {
        twoWaitingOrders();
        // A HOS service config for doctor 3001 with order_time 30 is present when the list is
        // read, and each entry is expected to carry a countDown.
        insert("inquiry_service_config", map("x_id", id + "-S", "organ_id", "1001", "dept_id", 201, "doctor_id", "3001",
                "service_code", "HOS", "order_time", 30));
        String q = "{\"doctorId\":\"3001\",\"appCode\":\"" + app + "\",\"admStatus\":1,\"pageNum\":1";
        JSONObject data = post("/order/doctorNetinquiryList", q + "}").getJSONObject("data");
        assertEquals(2, data.getIntValue("total"));
        assertEquals(Arrays.asList(id + "-A2", id + "-A1"), pluck(data.getJSONArray("list"), "admId"));
        JSONObject first = data.getJSONArray("list").getJSONObject(0);
        assertEquals("待接诊", first.getString("voDesc"));
        assertEquals("全科门诊", first.getString("deptName"));
        assertNotNull(first.get("patientAge"));
        assertNotNull(first.get("countDown"));
        // Only the status in q is swapped to 2. Both seeded admissions have status 1, so total
        // must be 0.
        assertEquals(0, post("/order/doctorNetinquiryList", q.replace("\"admStatus\":1", "\"admStatus\":2") + "}")
                .getJSONObject("data").getIntValue("total"));
    }

    /** A paid follow-up order waiting for the doctor, at a hospital with no merchant/HIS row for the app. */
    private void followUpOrder() {
        patient();
        // serv_type 3 is set on both the order and its admission. No inquiry_mch_code row is
        // inserted for this app code.
        order(id + "-O1", "2026-01-05 09:00:00", "serv_type", 3);
        adm(id + "-A1", id + "-O1", 1, "serv_type", 3);
    }

    @Test
    void patientNetinquiryListShowsAFollowUpOrderWithoutMerchantConfig() {
        followUpOrder();
        JSONArray list = post("/order/patientNetinquiryList", "{\"userId\":\"" + uid + "\",\"appCode\":\"" + app
                + "\",\"pageNum\":1,\"statusNum\":2}").getJSONArray("data");
        assertEquals(Collections.singletonList(id + "-A1"), pluck(list, "admId"));
    }

    @Test
    void doctorNetinquiryListShowsAFollowUpOrderWithoutMerchantConfig() {
        followUpOrder();
        JSONObject data = post("/order/doctorNetinquiryList", "{\"doctorId\":\"3001\",\"appCode\":\"" + app
                + "\",\"admStatus\":1,\"pageNum\":1}").getJSONObject("data");
        assertEquals(Collections.singletonList(id + "-A1"), pluck(data.getJSONArray("list"), "admId"));
    }

    @Test
    void doctorNetinquiryListCountsDownAReferralWithoutOrderTime() {
        patient();
        // Both orders share one deal_seq, and neither list entry may be lost because of that.
        order(id + "-O1", "2026-01-05 09:00:00", "deal_seq", id + "-DEAL");
        order(id + "-O2", "2026-01-06 09:00:00", "deal_seq", id + "-DEAL");
        adm(id + "-A1", id + "-O1", 1);
        adm(id + "-A2", id + "-O2", 1);
        // Deletes any HOS config rows for doctor 3001 so that only the row inserted next, which
        // has no order_time, applies. The entries are still expected to get a countDown.
        jdbcTemplate.update("delete from inquiry_service_config where doctor_id='3001' and service_code='HOS'");
        insert("inquiry_service_config", map("x_id", id + "-S", "organ_id", "1001", "dept_id", 201, "doctor_id", "3001",
                "service_code", "HOS"));
        JSONObject data = post("/order/doctorNetinquiryList", "{\"doctorId\":\"3001\",\"appCode\":\"" + app
                + "\",\"admStatus\":1,\"pageNum\":1}").getJSONObject("data");
        assertEquals(Arrays.asList(id + "-A2", id + "-A1"), pluck(data.getJSONArray("list"), "admId"));
        assertNotNull(data.getJSONArray("list").getJSONObject(0).get("countDown"));
    }

    @Test
    void patientOrderInfoListPagesThePatientsOrdersAtTheOrgan() {
        twoWaitingOrders();
        String q = "{\"organId\":\"1001\",\"patientId\":\"" + pid + "\",";
        JSONObject all = post("/order/patientOrderInfoList", q + "\"pageNum\":1,\"pageSize\":10}").getJSONObject("data");
        assertEquals(2, all.getIntValue("total"));
        // The amounts come back as strings, newer order first: O2's 20.00, then O1's 10.00.
        assertEquals(Arrays.asList("20.00", "10.00"), pluck(all.getJSONArray("content"), "payAmount"));
        assertEquals("赣南示范医院", all.getJSONArray("content").getJSONObject(0).getString("organName"));
        JSONObject page2 = post("/order/patientOrderInfoList", q + "\"pageNum\":2,\"pageSize\":1}").getJSONObject("data");
        // total counts every matching order, not just the one on this page, so it stays 2 with
        // pageSize 1.
        assertEquals(2, page2.getIntValue("total"));
        assertEquals(Collections.singletonList("10.00"), pluck(page2.getJSONArray("content"), "payAmount"));
    }

    @Test
    void getPatientPayOrderListListsThePayOrdersNewestFirst() {
        twoWaitingOrders();
        JSONArray list = post("/order/getPatientPayOrderList", "{\"organId\":\"1001\",\"patientId\":\"" + pid + "\"}").getJSONArray("data");
        // orderId in this answer holds the order_seq, not the row's x_id.
        assertEquals(Arrays.asList(id + "-O2-SEQ", id + "-O1-SEQ"), pluck(list, "orderId"));
        assertEquals(id + "-A2", list.getJSONObject(0).getString("admId"));
    }

    @Test
    void bystatusdescGivesTheAppsOrdersOfThatDay() {
        // The orders are inserted out of time order, and O3 falls on the next day. The answer must
        // hold only that day's two orders, listed 08:00 before 18:00.
        order(id + "-O2", "2026-02-03 18:00:00");
        order(id + "-O1", "2026-02-03 08:00:00");
        order(id + "-O3", "2026-02-04 08:00:00");
        // The filters travel as query parameters. The null body makes the helper post no JSON.
        JSONArray list = post("/order/bystatusdesc?time=2026-02-03&appCode=" + app, null).getJSONArray("data");
        assertEquals(Arrays.asList(id + "-O1-DEAL", id + "-O2-DEAL"), pluck(list, "dealSeq"));
        assertEquals("wx", list.getJSONObject(0).getString("payMethod"));
    }

    @Test
    void getPatientPayOrderDetailReadsOrderPatientAndCard() {
        patient();
        // patient_user_id is overridden and id_card is set on the order. The card id travels in
        // the query string, and the answer is expected to give the ID card as cardNo under the
        // type name asserted below.
        order(id + "-O1", "2026-01-05 09:00:00", "patient_user_id", "U1001", "id_card", ID_CARD);
        adm(id + "-A1", id + "-O1", 1);
        JSONObject d = get("/order/getPatientPayOrderDetail?admId=" + id + "-A1&cardId=C1001").getJSONObject("data");
        assertEquals(id + "-O1-SEQ", d.getString("orderId"));
        assertEquals("李雷", d.getString("patientName"));
        assertEquals(ID_CARD, d.getString("cardNo"));
        assertEquals("电子健康卡", d.getString("cardNoTypeName"));
    }

    @Test
    void getPatientPayInfoAndPaySuccessInfoReadTheAdmissionsOrder() {
        twoWaitingOrders();
        // Each call starts from an admission id and reads its order: A2 leads to O2-SEQ at 20.00,
        // and A1 to O1-SEQ with its pay method and the patient's name.
        JSONObject info = get("/order/getPatientPayInfo?admId=" + id + "-A2").getJSONObject("data");
        assertEquals(id + "-O2-SEQ", info.getString("orderId"));
        assertEquals("20.00", info.getString("payAmount"));
        JSONObject ok = get("/order/getPatientPaySuccessInfo?admId=" + id + "-A1").getJSONObject("data");
        assertEquals(id + "-O1-SEQ", ok.getString("orderId"));
        assertEquals("wx", ok.getString("payMethod"));
        assertEquals("李雷", ok.getString("patientName"));
    }

    @Test
    void getOrderDetailAnswersAndCachesTheOrderOrSaysItIsMissing() {
        patient();
        order(id + "-O1", "2026-01-05 09:00:00", "serv_type", 3);
        JSONObject d = get("/order/getOrderDetail?orderId=" + id + "-O1").getJSONObject("data");
        assertEquals("李雷", d.getString("patientName"));
        assertEquals(id + "-O1-SEQ", d.getString("orderSeq"));
        // The detail is expected to be cached in Redis under "yyy_order" followed by the order id,
        // in a value that contains the order_seq.
        assertTrue(redis.opsForValue().get("yyy_order" + id + "-O1").contains(id + "-O1-SEQ"));
        assertEquals("查询订单信息为空", get("/order/getOrderDetail?orderId=" + id + "-none").getString("msg"));
    }

    @Test
    void servicePackageUsageListsTheOnlineAndTheFollowUpAdmissions() {
        String pkg = id + "-PKG";
        // All three orders share one bank_trade_no, which acts as the package id. Two are online
        // (serv_type 2) and one is a follow-up (serv_type 3).
        order(id + "-a", "2026-01-05 09:00:00", "bank_trade_no", pkg, "serv_type", 2);
        order(id + "-b", "2026-01-06 09:00:00", "bank_trade_no", pkg, "serv_type", 2);
        order(id + "-c", "2026-01-07 09:00:00", "bank_trade_no", pkg, "serv_type", 3);
        adm(id + "-Aa", id + "-a", 3, "serv_type", 2, "x_update_time", "2026-01-05 09:40:00");
        adm(id + "-Ab", id + "-b", 3, "serv_type", 2);
        adm(id + "-Ac", id + "-c", 4, "serv_type", 3, "x_update_time", "2026-01-07 09:40:00",
                "start_time", "2026-01-07 09:00:00", "end_time", "2026-01-07 09:25:00");
        // Only the two serv_type 2 admissions are listed. serviceDateTime is taken from the
        // admission's x_update_time, 09:40 for Aa.
        JSONArray online = get("/order/getByServicepkgOrderId?servicepkgOrderId=" + pkg).getJSONArray("data");
        assertEquals(Arrays.asList(id + "-Aa", id + "-Ab"), pluck(online, "admId"));
        assertEquals("2026-01-05 09:40:00", online.getJSONObject(0).getString("serviceDateTime"));
        JSONArray followUp = get("/order/getFollowUpByServicepkgOrderId?servicepkgOrderId=" + pkg).getJSONArray("data");
        assertEquals(Collections.singletonList(id + "-Ac"), pluck(followUp, "useRecordId"));
        // serviceDuration is end_time 09:25 minus start_time 09:00, that is 25 minutes.
        assertEquals(25, followUp.getJSONObject(0).getIntValue("serviceDuration"));
        assertEquals(4, followUp.getJSONObject(0).getIntValue("status"));
    }

    @Test
    void getnosourcebytypeCountsTodaysOrdersAgainstTheDailyLimit() {
        String doc = id + "-DOC";
        // The doctor id belongs to this test only, so the daily_limit of 1 counts no orders other
        // than the one inserted here.
        insert("inquiry_service_config", map("x_id", id + "-S", "organ_id", "1001", "dept_id", 201, "doctor_id", doc,
                "service_code", "HOS", "daily_limit", 1));
        String q = "{\"doctorId\":\"" + doc + "\",\"organId\":\"1001\",\"deptId\":\"201\",\"servType\":1}";
        assertEquals("success", post("/order/getnosourcebyservtype", q).getString("data"));
        // A single unpaid order (status 0) of this doctor and service type is enough to reach the
        // limit of 1.
        jdbcTemplate.update("insert into inquiry_order (x_id, organ_id, doctor_id, serv_type, status) values (?, '1001', ?, 1, 0)",
                id + "-O", doc);
        assertEquals("医生当日服务已达上限", post("/order/getnosourcebyservtype", q).getString("msg"));
        // A doctor with no service config gets the price-config message instead of the limit
        // message.
        assertEquals("获取医生价格配置失败", post("/order/getnosourcebyservtype", q.replace(doc, id + "-other")).getString("msg"));
    }

    @Test
    void getdateAnswersTheServersDate() {
        String date = post("/order/getdate", null).getString("data");
        // The date must parse as an OffsetDateTime and lie within 60 seconds of the test's clock.
        assertTrue(Math.abs(OffsetDateTime.parse(date).toInstant().toEpochMilli() - System.currentTimeMillis()) < 60_000, date);
    }

    @Test
    void requiredFieldsLeftEmptyAnswerTheValidationMessage() {
        // Each case is a path, a body that lacks one required field, and the message expected for
        // that field.
        String[][] cases = {
                {"/order/patientNetinquiryList", "{\"pageNum\":1}", "状态编号不能为空"},
                {"/order/doctorNetinquiryList", "{\"doctorId\":\"3001\",\"pageNum\":1}", "就诊状态不能为空"},
                {"/order/patientOrderInfoList", "{\"pageNum\":1,\"pageSize\":10}", "机构id不能为空"},
                {"/order/getPatientPayOrderList", "{\"organId\":\"\"}", "机构ID不能为空"},
                {"/order/getDoctorMedicalRecords", "{\"doctorId\":\"3001\"}", "患者id不能为空"},
                {"/order/getDoctorMedicalRecordsInfo", "{}", "就诊id不能为空"},
                {"/order/getMedicalRecordList", "{}", "患者id不能为空"},
                {"/order/getMedicalRecordDetail", "{}", "病历id不能为空"},
                {"/order/medicalRecordsToHT", "{\"patientId\":\"" + pid + "\"}", "医生ID不能为空"},
                {"/order/activityRegistered", "{\"orderSeq\":\"\"}", "订单号不能为空"},
                {"/order/orderCheckForPlatform", "{\"orderSeq\":\"x\"}", "用户ID不能为空"}};
        for (String[] c : cases) {
            JSONObject answer = post(c[0], c[1]);
            // The answer code "0" marks a failure, and the path is passed as the assertion message
            // so a failing case names itself.
            assertEquals("0", answer.getString("code"), c[0]);
            assertEquals(c[2], answer.getString("msg"), c[0]);
        }
    }
}
