package com.tormeria.onlineoutpatient.core.order;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The /order/* jobs that write: cancel, reconciliation, activity registration, and the platform check. */
class OrderWriteApiTest extends OrderApiTestSupport {

    @Autowired
    private StringRedisTemplate redis;

    private int orderStatus(String oid) {
        // The driver decides the Java type of the column, so the value is read as a Number and
        // narrowed to int.
        return ((Number) col("select status from inquiry_order where x_id = ?", oid)).intValue();
    }

    private int admStatus(String aid) {
        return ((Number) col("select status from inquiry_admission where x_id = ?", aid)).intValue();
    }

    private String lastBody(String path) {
        List<JSONObject> calls = standIn.calls(path);
        // Fails with the path named when nothing was sent to it. Otherwise the latest call is
        // used, so earlier calls recorded for the same path are skipped.
        assertFalse(calls.isEmpty(), "no call to " + path);
        return calls.get(calls.size() - 1).getString("body");
    }

    @Test
    void cancelOrderCancelsAnUnpaidOrderReleasesTheHisLockAndGivesTheSlotBack() {
        String lock = standInPost("/his/appoint/lockOrder", "{\"body\":{\"scheduleCode\":\"SCH-00100101-AM\",\"cardNo\":\"GN00001001\","
                + "\"orderId\":\"" + id + "\"}}").getJSONObject("body").getString("lockQueueNo");
        // The schedule row is tagged with the test id as doctor_name so it can be found again. It
        // starts with 4 available places.
        jdbcTemplate.update("insert into schedule_record (organ_id, doctor_id, doctor_name, available_count) values ('1001', '3001', ?, 4)", id);
        Object slot = col("select id from schedule_record where doctor_name = ?", id);
        String oid = id + "-O";
        order(oid, "2026-01-05 09:00:00", "status", 0, "app_code", "GNYFY", "serv_type", 3, "clinic_code", lock,
                "id_card", ID_CARD, "schedule_id", String.valueOf(slot));
        adm(id + "-A", oid, 0);

        JSONObject answer = post("/order/cancelOrder", "{\"orderId\":\"" + oid + "\"}");
        assertEquals("取消订单成功", answer.getString("data"));
        // Cancelling sets the order to -1 and leaves the admission at 0. The slot goes from 4 to
        // 5, and the HIS cancel carries the lock number as appointId.
        assertEquals(-1, orderStatus(oid));
        assertEquals(0, admStatus(id + "-A"));
        assertEquals(5, ((Number) col("select available_count from schedule_record where id = ?", slot)).intValue());
        assertEquals(lock, JSON.parseObject(lastBody("/his/appoint/cancel")).getJSONObject("body").getString("appointId"));

        // A second cancel is refused because the order is no longer unpaid, and the count stays at
        // 5, so the place is returned only once.
        assertEquals("该订单状态非待支付状态不可取消", post("/order/cancelOrder", "{\"orderId\":\"" + oid + "\"}").getString("msg"));
        assertEquals(5, ((Number) col("select available_count from schedule_record where id = ?", slot)).intValue());
        assertEquals("未查询到相关订单", post("/order/cancelOrder", "{\"orderId\":\"" + id + "-none\"}").getString("msg"));
        // An empty body gets the same message as an unknown order id.
        assertEquals("未查询到相关订单", post("/order/cancelOrder", "{}").getString("msg"));
    }

    @Test
    void cancelOrderUndoesThePendingMedicareOrder() {
        String oid = id + "-O";
        // fund_type 2 together with a yb_ key in Redis marks a pending medicare order. The cancel
        // is expected to send an undo with the outTradeNo, delete the key and set the order to -1.
        order(oid, "2026-01-05 09:00:00", "status", 0, "fund_type", "2");
        redis.opsForValue().set("yb_" + oid, "{\"outTradeNo\":\"" + oid + "\"}");
        assertEquals("1", post("/order/cancelOrder", "{\"orderId\":\"" + oid + "\"}").getString("code"));
        assertEquals(oid, JSON.parseObject(lastBody("/medicare/medicalPayment/ybAliUndoOrder")).getString("outTradeNo"));
        assertFalse(redis.hasKey("yb_" + oid));
        assertEquals(-1, orderStatus(oid));
    }

    @Test
    void updateOrderForReconciliationSetsTheStatusesTheBillAsks() {
        order(id + "-R", "2026-01-05 09:00:00", "status", 0);
        adm(id + "-AR", id + "-R", 1);
        order(id + "-S", "2026-01-05 09:00:00", "status", 0);
        adm(id + "-AS", id + "-S", 0);
        // With type 2 the value names the bill result. REFUND sets the order to 2 and the
        // admission to 6.
        post("/order/updateOrderForReconciliation", "{\"dealSeq\":\"" + id + "-R-DEAL\",\"type\":2,\"value\":\"REFUND\"}");
        assertEquals(2, orderStatus(id + "-R"));
        assertEquals(6, admStatus(id + "-AR"));
        post("/order/updateOrderForReconciliation", "{\"dealSeq\":\"" + id + "-S-DEAL\",\"type\":2,\"value\":\"SUCCESS\"}");
        // SUCCESS sets the order to 1 and leaves the admission at 0.
        assertEquals(1, orderStatus(id + "-S"));
        assertEquals(0, admStatus(id + "-AS"));
    }

    @Test
    void updateOrderForReconciliationOfAnotherTypeAsksThePayCentreToRefund() {
        String oid = id + "-O";
        order(oid, "2026-01-05 09:00:00", "bill_pay_id", id + "-B");
        adm(id + "-A", oid, 1);
        // Type 1 needs the order's pay bill, a merchant row and a merchant config for the same app
        // and hospital. The pay centre is then expected to receive a refund with the order_seq as
        // outTradeNo and merchant_seq as mchCode.
        insert("service_pay_bill", map("id", id + "-B", "app_code", app, "out_trade_no", oid + "-SEQ", "order_amount", "10.00", "status", 1));
        insert("inquiry_mch_code", map("x_id", id + "-M", "app_code", app, "hospital_id", "1001", "his_url", ""));
        insert("service_merchant_config", map("x_id", id + "-MC", "app_code", app, "hospital_id", "1001", "biz_sys_seq", "HOS",
                "apply_name", "wx", "merchant_seq", id + "-MCH", "apply_key", "k"));
        assertEquals("1", post("/order/updateOrderForReconciliation", "{\"dealSeq\":\"" + oid + "-DEAL\",\"type\":1}").getString("code"));
        JSONObject refund = JSON.parseObject(lastBody("/paycenter/refundCallsNew"));
        assertEquals(oid + "-SEQ", refund.getString("outTradeNo"));
        assertEquals(id + "-MCH", refund.getString("mchCode"));
        // The refund creates a new bill row, linked from bill_refund_id, whose out_trade_no is the
        // order_seq. The order itself stays at 1.
        Object refundBill = col("select bill_refund_id from inquiry_order where x_id = ?", oid);
        assertEquals(oid + "-SEQ", col("select out_trade_no from service_pay_bill where id = ?", refundBill));
        assertEquals(1, orderStatus(oid));
    }

    @Test
    void activityRegisteredPaysTheOrderWithoutChargeAndOpensTheAdmission() {
        patient();
        String oid = id + "-O";
        // An unpaid order of 0.00 with pay method, payment time and deal_seq cleared, linked to an
        // unpaid bill of 0.00.
        order(oid, "2026-01-05 09:00:00", "status", 0, "pay_amount", "0.00", "pay_method", null, "payment_time", null,
                "deal_seq", null, "bill_pay_id", id + "-B");
        adm(id + "-A", oid, 0);
        insert("service_pay_bill", map("id", id + "-B", "app_code", app, "out_trade_no", oid + "-SEQ", "order_amount", "0.00", "status", 0));

        // A blank order number counts as empty, and the order stays unpaid.
        assertEquals("订单号不能为空", post("/order/activityRegistered", "{\"orderSeq\":\" \"}").getString("msg"));
        assertEquals(0, orderStatus(oid));
        assertEquals("1", post("/order/activityRegistered", "{\"orderSeq\":\"" + oid + "-SEQ\"}").getString("code"));
        assertEquals(1, orderStatus(oid));
        // Registration marks the order as paid with pay method NOPAY and a newly generated
        // deal_seq. The bill gets the same value as deal_trade_no, with status 1 and trade_status
        // SUCCESS.
        assertEquals("NOPAY", col("select pay_method from inquiry_order where x_id = ?", oid));
        Object deal = col("select deal_seq from inquiry_order where x_id = ?", oid);
        assertNotNull(deal);
        assertEquals(deal, col("select deal_trade_no from service_pay_bill where id = ? and status = 1 and trade_status = 'SUCCESS'", id + "-B"));
        // The admission moves to 1 and gets an end_time.
        assertEquals(1, admStatus(id + "-A"));
        assertNotNull(col("select end_time from inquiry_admission where x_id = ?", id + "-A"));
        assertEquals("订单不存在", post("/order/activityRegistered", "{\"orderSeq\":\"" + id + "-none\"}").getString("msg"));
    }

    @Test
    void orderCheckForPlatformSignsOnlyTheUsersFinishedFollowUpOrder() {
        // F is a finished follow-up (admission 4), W is a follow-up still waiting (admission 1),
        // and H is a finished order of the default serv_type 1. Only F is expected to pass.
        order(id + "-F", "2026-01-05 09:00:00", "serv_type", 3);
        adm(id + "-AF", id + "-F", 4);
        order(id + "-W", "2026-01-05 09:00:00", "serv_type", 3);
        adm(id + "-AW", id + "-W", 1);
        order(id + "-H", "2026-01-05 09:00:00");
        adm(id + "-AH", id + "-H", 4);
        String q = "{\"userId\":\"" + uid + "\",\"orderSeq\":\"" + id;
        JSONObject ok = post("/order/orderCheckForPlatform", q + "-F-SEQ\"}");
        assertEquals("1", ok.getString("code"));
        // The answer data must be exactly 32 upper-case hex characters.
        assertTrue(ok.getString("data").matches("[0-9A-F]{32}"), ok.getString("data"));
        // The request to /supervise/sign is expected to carry exactly this data value.
        assertEquals("TRE-111111111", JSON.parseObject(lastBody("/supervise/sign")).getString("data"));
        for (String wrong : new String[]{"-W-SEQ", "-H-SEQ", "-none"}) {
            assertEquals("输入的订单号有误或不存在", post("/order/orderCheckForPlatform", q + wrong + "\"}").getString("msg"), wrong);
        }
        // F's own order number sent with another user id is refused, so the user must match the
        // order as well.
        assertEquals("输入的订单号有误或不存在", post("/order/orderCheckForPlatform",
                "{\"userId\":\"U-other\",\"orderSeq\":\"" + id + "-F-SEQ\"}").getString("msg"));
    }
}
