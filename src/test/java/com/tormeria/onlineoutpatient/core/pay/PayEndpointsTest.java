/*
 * Makes one successful pass of each /pay endpoint over HTTP against the running application. Each
 * test seeds orders through the inherited helpers, then checks two things: the rows stored in
 * inquiry_order, inquiry_admission and service_pay_bill, and the request the endpoint sent out, as
 * recorded by standIn and read back with call. The Alipay medical tests chain three steps:
 * createMedicalOrder, then paycalls with its payOrdId, then medicalCallbackWhilePaySuccess with
 * the payOrdId and payToken. One test overrides standIn's query answer only for the duration of
 * that call.
 */
package com.tormeria.onlineoutpatient.core.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.onlineoutpatient.common.vo.pay.ResponseNotifyRestVo;
import com.tormeria.onlineoutpatient.core.utils.RedisUtil;
import com.tormeria.onlineoutpatient.core.utils.SignUtil;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** One run of each /pay/* job over HTTP. */
class PayEndpointsTest extends PayTestSupport {

    /**
     * Read to compare the cached medical order with the one the endpoint returned.
     */
    @Autowired
    private RedisUtil redisUtil;

    /**
     * Registers the T6APP merchant for hosp before each test; the signing key and merchant config
     * come from it.
     */
    @BeforeEach
    void merchant() {
        merchant("T6APP", hosp);
    }

    @Test
    void payCallSendsTheSignedOrderToThePayCentre() {
        String o = order("A", 1, "0.01");
        // The returned tradeNo starts with "PT". The recorded request carries the amount,
        // userSign, service code T6APP_SFYY_HOS, and a notify URL naming appCode T6APP.
        JSONObject r = post("/pay/paycalls", "{'orderId':'" + o + "','payChannel':'WECHAT','payType':'JSAPI','userSign':'openid-1'}");
        assertTrue(r.getJSONObject("data").getString("tradeNo").startsWith("PT"));
        JSONObject sent = call("/paycenter/payCallsNew", "SEQ-" + o);
        assertEquals("0.01", sent.getString("totalAmount"));
        assertEquals("openid-1", sent.getString("userSign"));
        assertEquals("T6APP_SFYY_HOS", sent.getString("serviceCode"));
        assertTrue(sent.getString("payNotifyUrl").endsWith("/pay/callbackWhilePaySuccess?appCode=T6APP"));
        // Every field sent is turned into a string and then verified with SignUtil.checkSign
        // against key, so the request was signed with the merchant key.
        Map<String, String> fields = new HashMap<>();
        sent.forEach((k, v) -> fields.put(k, String.valueOf(v)));
        assertTrue(SignUtil.checkSign(fields, key));
    }

    @Test
    void payCallWithAServicePackagePaysAtOnce() {
        String o = order("P", 1, "30.00");
        post("http://127.0.0.1:" + standIn.port() + "/servicepkg/order/increaseOnlineOutpatientUsage", "{'id':5001}");
        // With channel PACKAGE, payType carries the package id. The order is paid on the spot:
        // data is "success", pay_method PACKAGE, bank_trade_no "5001", and the admission is at
        // status 1.
        JSONObject r = post("/pay/paycalls", "{'orderId':'" + o + "','payChannel':'PACKAGE','payType':'5001','serverType':'1'}");
        assertEquals("success", r.getString("data"));
        Map<String, Object> ord = row("select status, pay_method, bank_trade_no from inquiry_order where x_id = ?", o);
        assertEquals(1, ord.get("status"));
        assertEquals("PACKAGE", ord.get("pay_method"));
        assertEquals("5001", ord.get("bank_trade_no"));
        assertEquals(1, row("select status from inquiry_admission where order_id = ?", o).get("status"));
    }

    @Test
    void payNotificationPaysTheOrderWritesTheBillAndQueuesTheEndTask() {
        String o = order("C", 1, "0.01");
        // A paid notice sets the order to status 1 with bank_trade_no "PT-" plus order id, and
        // marks bill "BILL-" plus order id with status 1 and trade status SUCCESS.
        assertEquals("success", send("/pay/callbackWhilePaySuccess?appCode=T6APP", notice(o, "0.01"), key).getString("data"));
        Map<String, Object> ord = row("select status, bank_trade_no, deal_seq from inquiry_order where x_id = ?", o);
        assertEquals(1, ord.get("status"));
        assertEquals("PT-" + o, ord.get("bank_trade_no"));
        Map<String, Object> bill = row("select status, trade_status, trade_no from service_pay_bill where id = ?", "BILL-" + o);
        assertEquals(1, bill.get("status"));
        assertEquals("SUCCESS", bill.get("trade_status"));
        assertEquals("PT-" + o, bill.get("trade_no"));
        Map<String, Object> adm = row("select status, end_time, total_num from inquiry_admission where x_id = ?", "ADM-" + o);
        assertEquals(1, adm.get("status"));
        // The admission is opened with total_num 20.
        assertEquals(20, adm.get("total_num"));
        // end_time must lie more than 23 hours (23 × 3,600,000 ms) ahead, which leaves margin for
        // an end a day after payment.
        assertTrue(((Date) adm.get("end_time")).getTime() > System.currentTimeMillis() + 23 * 3600_000L);
        // The order id lands on the delay queue whose name ends in ttl.86400, that is 86400
        // seconds or 24 hours.
        assertTrue(queued("byh-online-outpatient-delay-queue.ttl.86400").contains(o));
    }

    @Test
    void weChatMedicalNotificationPaysTheOrderAndAnswersInXml() {
        String o = order("W", 3, "30.00");
        HttpHeaders h = new HttpHeaders();
        h.setContentType(MediaType.TEXT_XML);
        // The WeChat medical notice is XML. time_end in yyyyMMddHHmmss form is stored as
        // payment_time, and med_trans_id becomes bank_trade_no.
        String xml = "<xml><med_trans_id>MT-" + o + "</med_trans_id><hosp_out_trade_no>" + o
                + "</hosp_out_trade_no><time_end>20240301103000</time_end></xml>";
        String answer = rest.postForObject("/pay/tencentNotify", new HttpEntity<>(xml, h), String.class);
        assertTrue(answer.contains("<return_code>SUCCESS</return_code>"), answer);
        Map<String, Object> ord = row("select status, bank_trade_no, payment_time from inquiry_order where x_id = ?", o);
        assertEquals(1, ord.get("status"));
        assertEquals("MT-" + o, ord.get("bank_trade_no"));
        assertEquals("2024-03-01 10:30:00.0", ord.get("payment_time").toString());
        assertEquals("SUCCESS", row("select trade_status from service_pay_bill where id = ?", "BILL-" + o).get("trade_status"));
    }

    @Test
    void medicalOrderTakesTheInsuranceShareAndCachesTheMedicalOrder() {
        String o = order("M", 3, "30.00");
        // For a 30.00 order the insurance pays 15.00, so tot, own, pub and pay costs are stored as
        // 30.00, 15.00, 15.00 and 0.00.
        JSONObject d = post("/pay/createMedicalOrder", "{'orderId':'" + o + "','organCode':'130188','openId':'oid','qrcode':'qr','idNo':'"
                + ID_CARD + "'}").getJSONObject("data");
        assertEquals("15.00", d.getString("fundPay"));
        Map<String, Object> ord = row("select tot_cost, own_cost, pub_cost, pay_cost from inquiry_order where x_id = ?", o);
        assertEquals("30.00 15.00 15.00 0.00", ord.get("tot_cost") + " " + ord.get("own_cost") + " " + ord.get("pub_cost") + " " + ord.get("pay_cost"));
        // The medical order is cached as JSON under "yb_" plus the order id, with the same
        // payOrdId that the endpoint returned.
        assertEquals(d.getString("payOrdId"), JSON.parseObject(redisUtil.get("yb_" + o)).getString("payOrdId"));
        assertEquals("YB360100001", call("/medicare/medicalPayment/nc/medicalInsurancePayment", o).getString("psn_no"));
    }

    /** A medical-insurance order and its Alipay trade for order o: [insurance order, Alipay trade]. */
    private JSONObject[] alipayMedicalOrder(String o) {
        JSONObject yb = post("/pay/createMedicalOrder", "{'orderId':'" + o + "','organCode':'360ZFB','payAuthNo':'AUTH','insutype':'310',"
                + "'insuplcAdmdvs':'360100','mdtrtareaAdmvs':'360100'}").getJSONObject("data");
        // The Alipay pay call reuses the payOrdId of the insurance order. yb[0] later supplies
        // payOrdId and payToken, and yb[1] supplies tradeNo and outTradeNo.
        JSONObject ali = post("/pay/paycalls", "{'orderId':'" + o + "','payChannel':'ALIPAY','payType':'APP','fundType':'2',"
                + "'medicalPaycallReqVo':{'payOrdId':'" + yb.getString("payOrdId") + "','pay_auth_no':'AUTH'}}").getJSONObject("data");
        return new JSONObject[]{yb, ali};
    }

    /**
     * Asks the service to confirm payment of order o, using the insurance order's payOrdId and
     * payToken.
     */
    private JSONObject askInsurance(String o, JSONObject yb) {
        return post("/pay/medicalCallbackWhilePaySuccess", "{'orderId':'" + o + "','payOrdId':'" + yb.getString("payOrdId")
                + "','payToken':'" + yb.getString("payToken") + "'}");
    }

    @Test
    void alipayMedicalPaymentIsConfirmedByAskingTheInsurance() {
        String o = order("Q", 3, "30.00");
        JSONObject[] yb = alipayMedicalOrder(o);
        // The stand-in never reports a payment: this test answers for the insurance that the order is paid.
        String query = "/medicare/medicalPayment/ybByAliPayOrderQuery";
        // The answer echoes back the payOrdId asked about and reports the pay call's tradeNo with
        // status TRADE_SUCCESS.
        standIn.answer(query, b -> JSON.parseObject("{'code':'1','success':true,'body':{'queryMedicalSettlementOrderResponse':{'body':{"
                + "'payOrdId':'" + b.getString("payOrdId") + "','ordStas':'6','traceTime':'20260301103000'}},'alipayTradeQueryResponse':"
                + "{'body':{'tradeNo':'" + yb[1].getString("tradeNo") + "','tradeStatus':'TRADE_SUCCESS'}}}}"));
        try {
            assertEquals("支付成功", askInsurance(o, yb[0]).getString("data"));
        } finally {
            // Cleared in finally so later tests get standIn's default answer for this query.
            standIn.answer(query, null);
        }
        Map<String, Object> ord = row("select status, fund_type, bank_trade_no, order_seq from inquiry_order where x_id = ?", o);
        // After confirmation the order is paid with fund_type "2". Its bank_trade_no is the Alipay
        // tradeNo and its order_seq the pay call's outTradeNo.
        assertEquals(1, ord.get("status"));
        assertEquals("2", ord.get("fund_type"));
        assertEquals(yb[1].getString("tradeNo"), ord.get("bank_trade_no"));
        assertEquals(yb[1].getString("outTradeNo"), ord.get("order_seq"));
        assertEquals(1, row("select status from inquiry_admission where order_id = ?", o).get("status"));
    }

    @Test
    void alipayMedicalPaymentThatNobodyMadeStaysUnpaid() {
        String o = order("U", 3, "30.00");
        // Without the override the query fails, and the order, its bill and its admission all stay
        // at status 0.
        assertEquals("查询支付结果失败", askInsurance(o, alipayMedicalOrder(o)[0]).getString("msg"));
        assertEquals(0, row("select status from inquiry_order where x_id = ?", o).get("status"));
        assertEquals(0, row("select status from service_pay_bill where id = ?", "BILL-" + o).get("status"));
        assertEquals(0, row("select status from inquiry_admission where order_id = ?", o).get("status"));
    }

    @Test
    void refundCallCopiesThePayBillAndAsksThePayCentre() {
        String o = paidOrder("R", "12.00");
        // The refund number starts with "RF". A refund bill is created that copies the paid
        // order's out_trade_no, and it is linked through bill_refund_id.
        assertTrue(post("/pay/refundcalls", "{'orderId':'" + o + "'}").getJSONObject("data").getString("refundNo").startsWith("RF"));
        Object refundBill = row("select bill_refund_id from inquiry_order where x_id = ?", o).get("bill_refund_id");
        assertEquals("SEQ-" + o, row("select out_trade_no from service_pay_bill where id = ?", refundBill).get("out_trade_no"));
        JSONObject sent = call("/paycenter/refundCallsNew", "SEQ-" + o);
        // The pay centre is asked for the full 12.00, with a refund notify URL naming appCode
        // T6APP.
        assertEquals("12.00", sent.getString("refundAmount"));
        assertTrue(sent.getString("refundNotifyUrl").endsWith("/pay/callbackRefundPaySuccess?appCode=T6APP"));
    }

    @Test
    void refundNotificationRefundsTheOrderAndItsRefundBill() {
        String o = paidOrder("F", "12.00");
        post("/pay/refundcalls", "{'orderId':'" + o + "'}");
        ResponseNotifyRestVo n = notice(o, "12.00");
        n.setRefundNo("RF-" + o);
        n.setRefundMoney(new BigDecimal("12.00"));
        n.setRefundTime(new Date());
        // After the refund notice the order is at status 2. Its refund bill holds status 2, the
        // refund number and 12.00, while the original "BILL-" plus order id stays at status 1.
        assertEquals("success", send("/pay/callbackRefundPaySuccess?appCode=T6APP", n, key).getString("data"));
        Map<String, Object> ord = row("select status, refund_time, bill_refund_id from inquiry_order where x_id = ?", o);
        assertEquals(2, ord.get("status"));
        Map<String, Object> bill = row("select status, refund_no, refund_amount from service_pay_bill where id = ?", ord.get("bill_refund_id"));
        assertEquals("2 RF-" + o + " 12.00", bill.get("status") + " " + bill.get("refund_no") + " " + bill.get("refund_amount"));
        assertEquals(1, row("select status from service_pay_bill where id = ?", "BILL-" + o).get("status"));
    }

    @Test
    void doctorRefundAsksThePayCentreAndMarksTheAdmission() {
        String o = paidOrder("D", "12.00");
        // The reason is stored in the admission's x_remark, and the admission status becomes 6.
        JSONObject r = post("/pay/doctor/allRefund", "{'admissionId':'ADM-" + o + "','doctorId':'3001','password':'pass3001','reason':'无法接诊'}");
        assertEquals("申请退款成功", r.getString("data"));
        Map<String, Object> adm = row("select status, x_remark from inquiry_admission where x_id = ?", "ADM-" + o);
        assertEquals(6, adm.get("status"));
        assertEquals("无法接诊", adm.get("x_remark"));
        assertEquals("12.00", call("/paycenter/refundCallsNew", "SEQ-" + o).getString("refundAmount"));
    }

    @Test
    void adminRefundAsksThePayCentreOnly() {
        String o = paidOrder("N", "12.00");
        // An admin refund returns the pay bill's outTradeNo and sends 12.00 as totalAmount. It
        // leaves the order at status 1 with no refund bill.
        assertEquals("SEQ-" + o, post("/pay/adminRefund", "{'orderId':'" + o + "'}").getJSONObject("data").getString("outTradeNo"));
        assertEquals("12.00", call("/paycenter/refundCallsNew", "SEQ-" + o).getString("totalAmount"));
        Map<String, Object> ord = row("select status, bill_refund_id from inquiry_order where x_id = ?", o);
        assertEquals(1, ord.get("status"));
        assertNull(ord.get("bill_refund_id"));
    }

    @Test
    void businessBillListsTheHospitalsPaidBills() {
        String a = paidOrder("B1", "12.00");
        String b = paidOrder("B2", "8.00");
        // The third order is never paid, so only the two paid "SEQ-" numbers should come back.
        order("B3", 1, "5.00");
        JSONArray bills = post("/pay/businessBill", "{'organId':'" + hosp + "','workServiceCode':'HOS'}").getJSONArray("data");
        HashSet<String> seqs = new HashSet<>();
        bills.forEach(x -> seqs.add(((JSONObject) x).getString("outTradeNo")));
        assertEquals(new HashSet<>(java.util.Arrays.asList("SEQ-" + a, "SEQ-" + b)), seqs);
    }

    @Test
    void expenseListsEachPaidOrderWithItsRefund() {
        paidOrder("E1", "12.00");
        String b = paidOrder("E2", "8.00");
        // A refund bill for the second order is written by hand and linked through bill_refund_id.
        insert("service_pay_bill", "id", "RBILL-" + b, "organ_id", hosp, "out_trade_no", "SEQ-" + b, "status", 2,
                "refund_amount", "8.00", "refund_time", new Date());
        jdbcTemplate.update("update inquiry_order set bill_refund_id = ? where x_id = ?", "RBILL-" + b, b);
        JSONArray rows = post("/pay/getExpense", "{'organId':'" + hosp + "'}").getJSONArray("data");
        assertEquals(2, rows.size());
        for (Object x : rows) {
            JSONObject e = (JSONObject) x;
            // Each paid order gives one row. Only the refunded one carries refundAmount 8.00; the
            // other row has none.
            assertEquals(e.getString("outTradeNo").equals("SEQ-" + b) ? "8.00" : null, e.getString("refundAmount"));
        }
    }
}
