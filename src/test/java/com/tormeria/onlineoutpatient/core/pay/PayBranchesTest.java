/*
 * Exercises the refusal and special-case branches of the payment service. Each test builds rows
 * with the inherited helpers (order, paidOrder, insert) and then acts in one of three ways: it
 * sends a signed pay or refund notice with send, posts to a /pay endpoint with post, or calls
 * PayCallBackService directly. It then reads the outcome back from inquiry_order,
 * inquiry_admission or service_pay_bill with row. Requests that went out to the other services are
 * checked with standIn.calls or call. One test also registers its own callback bean in the Spring
 * context and removes it again before finishing.
 */
package com.tormeria.onlineoutpatient.core.pay;

import com.alibaba.fastjson.JSONObject;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.onlineoutpatient.common.vo.pay.ResponseNotifyRestVo;
import com.tormeria.onlineoutpatient.core.business.callbackwhilepaysuccess.CallbackWhilePaySuccessFactory;
import com.tormeria.onlineoutpatient.core.business.callbackwhilepaysuccess.service.CallbackWhilePaySuccess;
import com.tormeria.onlineoutpatient.core.business.callbackwhilepaysuccess.service.impl.CallbackWhilePaySuccessImpl;
import com.tormeria.onlineoutpatient.core.model.AdmissionEntity;
import com.tormeria.onlineoutpatient.core.model.OrderEntity;
import com.tormeria.onlineoutpatient.core.service.PayCallBackService;
import com.tormeria.onlineoutpatient.core.utils.RedisUtil;
import com.tormeria.onlineoutpatient.core.vo.RequestPayByPackageVo;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The checks and branches the /pay/* jobs rest on. */
class PayBranchesTest extends PayTestSupport {

    /**
     * Notice endpoints used by send; no appCode is added here, so these tests rely on the merchant
     * registered for hosp.
     */
    private static final String PAID = "/pay/callbackWhilePaySuccess";
    private static final String REFUNDED = "/pay/callbackRefundPaySuccess";

    @Autowired
    private PayCallBackService payCallBackService;
    @Autowired
    private CallbackWhilePaySuccessFactory factory;
    /**
     * Default callback implementation; the factory returns it for any organ without a bean of its
     * own, which factoryPicksTheOrgansOwnCallback asserts.
     */
    @Autowired
    private CallbackWhilePaySuccessImpl defaultCallback;
    /**
     * Needed only to reach the bean factory, so that one test can register and then destroy a
     * per-organ callback singleton.
     */
    @Autowired
    private ConfigurableApplicationContext context;
    /**
     * Read to confirm that a paid medical order is cached under "yb_" plus the order id.
     */
    @Autowired
    private RedisUtil redisUtil;

    /**
     * Runs before every test so that each order has a T6APP merchant at hosp; notices signed with
     * key and pay calls both depend on it.
     */
    @BeforeEach
    void merchant() {
        merchant("T6APP", hosp);
    }

    /**
     * Status of inquiry_order for order o. In these assertions 0 means an order made by order(), 1
     * means it was paid by a notice, and 2 means it was refunded.
     */
    private Object status(String o) {
        return row("select status from inquiry_order where x_id = ?", o).get("status");
    }

    /**
     * Every refusal is tried on the same unpaid order before the matching notice: unknown
     * outTradeNo, failing codes, the wrong signing key, and an amount one cent off (20.01 against
     * 20.00).
     */
    @Test
    void payNotificationIsRefusedUnlessItMatchesAnUnpaidOrder() {
        String o = order("A", 1, "20.00");
        ResponseNotifyRestVo n = notice(o, "20.00");
        n.setOutTradeNo("SEQ-unknown-" + id);
        assertEquals("fail", send(PAID, n, key).getString("msg"));
        n = notice(o, "20.00");
        n.setReturnCode("FAIL");
        n.setResultCode("FAIL");
        // A failing code gets its own message instead of plain "fail"; the next case shows that
        // resultCode FAIL alone, with returnCode left as notice sets it, is enough.
        assertEquals("支付回调失败", send(PAID, n, key).getString("msg"));
        n = notice(o, "20.00");
        n.setResultCode("FAIL");
        assertEquals("支付回调失败", send(PAID, n, key).getString("msg"));
        assertEquals("fail", send(PAID, notice(o, "20.00"), "wrong-key").getString("msg"));
        assertEquals("fail", send(PAID, notice(o, "20.01"), key).getString("msg"));
        // None of the refused notices touched the order, so its status is still 0.
        assertEquals(0, status(o));
        assertEquals("success", send(PAID, notice(o, "20.00"), key).getString("data"));
        // Repeating the accepted notice is refused because the order is no longer unpaid, and
        // status stays 1, so a duplicate notice cannot pay twice.
        assertEquals("fail", send(PAID, notice(o, "20.00"), key).getString("msg"));
        assertEquals(1, status(o));
    }

    @Test
    void followUpIsCheckedAgainstItsOwnPayShare() {
        // Order built with 3 and own_cost 10.00: the notice must carry the 10.00 own share, so a
        // notice for the 30.00 total fails and one for 10.00 succeeds.
        String o = order("B", 3, "30.00", "own_cost", "10.00");
        assertEquals("fail", send(PAID, notice(o, "30.00"), key).getString("msg"));
        assertEquals("success", send(PAID, notice(o, "10.00"), key).getString("data"));
    }

    @Test
    void organ2291TakesAScheduledFollowUpTwice() {
        // With organ_id 2291 and a schedule_id set, a second identical notice still answers
        // success, unlike the duplicate refusal in the first test.
        String o = order("C", 3, "30.00", "organ_id", "2291", "schedule_id", "SCH-" + id);
        assertEquals("success", send(PAID, notice(o, "30.00"), key).getString("data"));
        assertEquals("success", send(PAID, notice(o, "30.00"), key).getString("data"));
    }

    @Test
    void scheduledOrderWaitsForCheckInUntilTheScheduleEnds() {
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        // Scheduled for tomorrow from 08:00 to 12:00. After payment the admission gets status 16,
        // and its end_time is the schedule end, printed by Timestamp.toString as tomorrow plus "
        // 12:00:00.0".
        String o = order("D", 3, "30.00", "schedule_date", java.sql.Date.valueOf(tomorrow),
                "schedule_start_time", "08:00", "schedule_end_time", "12:00");
        assertEquals("success", send(PAID, notice(o, "30.00"), key).getString("data"));
        java.util.Map<String, Object> adm = row("select status, schedule_date, end_time from inquiry_admission where x_id = ?", "ADM-" + o);
        assertEquals(16, adm.get("status"));
        assertEquals(tomorrow + " 12:00:00.0", adm.get("end_time").toString());
    }

    @Test
    void ganNanFollowUpIsRegisteredAtTheHisAndStaysPaid() {
        // The GNYFY merchant is registered as well, because this order's app_code selects that
        // merchant.
        merchant("GNYFY", hosp);
        String o = order("G", 3, "20.00", "app_code", "GNYFY", "his_schedule_id", "SCH-00100101-AM");
        // The order is first locked at the HIS endpoint on standIn's port. The returned appointId
        // and lockQueueNo are stored as appoint_id and clinic_code before the notice arrives.
        JSONObject lock = post("http://127.0.0.1:" + standIn.port() + "/his/appoint/lockOrder",
                "{'body':{'scheduleCode':'SCH-00100101-AM','cardNo':'" + ID_CARD + "','orderId':'" + o + "'}}").getJSONObject("body");
        jdbcTemplate.update("update inquiry_order set appoint_id = ?, clinic_code = ? where x_id = ?",
                lock.getString("appointId"), lock.getString("lockQueueNo"), o);
        assertEquals("success", send(PAID, notice(o, "20.00"), key).getString("data"));
        // After payment the registration request to the HIS carries channel WECHAT and flow number
        // "SEQ-" plus the order id. The order stays at status 1, and clinic_code ends up starting
        // with "ADM".
        JSONObject registration = call("/his/appoint/registration", o).getJSONObject("body");
        assertEquals("WECHAT", registration.getString("payChannel"));
        assertEquals("SEQ-" + o, registration.getString("flowNo"));
        java.util.Map<String, Object> ord = row("select status, clinic_code from inquiry_order where x_id = ?", o);
        assertEquals(1, ord.get("status"));
        assertTrue(ord.get("clinic_code").toString().startsWith("ADM"));
    }

    @Test
    void factoryPicksTheOrgansOwnCallback() {
        // Counts inquireOrder calls. The anonymous callback otherwise hands off to
        // defaultCallback, so the order is still paid normally.
        AtomicInteger used = new AtomicInteger();
        CallbackWhilePaySuccess own = new CallbackWhilePaySuccess() {
            public BaseResponse<OrderEntity> inquireOrder(ResponseNotifyRestVo dto) {
                used.incrementAndGet();
                return defaultCallback.inquireOrder(dto);
            }

            public BaseResponse<AdmissionEntity> updateOrderRecord(ResponseNotifyRestVo dto, OrderEntity order) {
                return defaultCallback.updateOrderRecord(dto, order);
            }

            public BaseResponse<String> medicarePayment(ResponseNotifyRestVo dto, OrderEntity order, AdmissionEntity adm) {
                return null;
            }
        };
        DefaultListableBeanFactory beans = (DefaultListableBeanFactory) context.getBeanFactory();
        // The singleton is named after the hospital id. factory.get(hosp) then returns it, while
        // any other id such as "other-" plus hosp falls back to defaultCallback.
        beans.registerSingleton(hosp, own);
        try {
            assertSame(own, factory.get(hosp));
            assertSame(defaultCallback, factory.get("other-" + hosp));
            String o = order("F", 1, "20.00");
            assertEquals("success", send(PAID, notice(o, "20.00"), key).getString("data"));
            // Exactly one inquireOrder call shows that a real notice for a hosp order went through
            // the organ's own callback.
            assertEquals(1, used.get());
            assertEquals(1, status(o));
        } finally {
            // Destroyed in finally so the extra bean does not stay in the context that later tests
            // share.
            beans.destroySingleton(hosp);
        }
    }

    @Test
    void refundNotificationIsRefusedForAnUnpaidOrder() {
        // A refund notice for an order that was never paid fails. Failing codes get the
        // refund-specific message, and an unknown outTradeNo fails; the order status remains 0
        // throughout.
        String o = order("R", 1, "12.00");
        assertEquals("fail", send(REFUNDED, notice(o, "12.00"), key).getString("msg"));
        ResponseNotifyRestVo n = notice(o, "12.00");
        n.setReturnCode("FAIL");
        n.setResultCode("FAIL");
        assertEquals("退款回调失败", send(REFUNDED, n, key).getString("msg"));
        n = notice(o, "12.00");
        n.setResultCode("FAIL");
        assertEquals("退款回调失败", send(REFUNDED, n, key).getString("msg"));
        n = notice(o, "12.00");
        n.setOutTradeNo("SEQ-unknown-" + id);
        assertEquals("fail", send(REFUNDED, n, key).getString("msg"));
        assertEquals(0, status(o));
    }

    @Test
    void refundNotificationOfAZhjyjfOrderIsCheckedWithItsOwnMerchantKey() {
        // A second merchant row for the same hospital, with biz_sys_seq ZHJYJF and key "ZKEY" plus
        // id.
        insert("service_merchant_config", "x_id", hosp + "ZHJYJF", "app_code", "T6APP", "hospital_id", hosp,
                "biz_sys_seq", "ZHJYJF", "apply_name", "WECHAT", "merchant_seq", "MCHZ" + id, "apply_key", "ZKEY" + id);
        String o = paidOrder("Z", "12.00");
        // Setting fund_type to ZHJYJF makes the service verify the refund notice with the ZHJYJF
        // key rather than key; the notice signed that way refunds the order to status 2.
        jdbcTemplate.update("update inquiry_order set fund_type = 'ZHJYJF' where x_id = ?", o);
        ResponseNotifyRestVo n = notice(o, "12.00");
        n.setRefundNo("RF-" + o);
        n.setRefundMoney(new BigDecimal("12.00"));
        n.setRefundTime(new java.util.Date());
        assertEquals("success", send(REFUNDED, n, "ZKEY" + id).getString("data"));
        assertEquals(2, status(o));
    }

    @Test
    void payByPackageChecksTheServiceAndThePackage() {
        String a = order("P1", 3, "30.00");
        // Posts id 5001 to the follow-up usage endpoint on standIn before package 5001 is used for
        // the follow-up order.
        post("http://127.0.0.1:" + standIn.port() + "/servicepkg/order/increaseFollowUpOutpatientUsage", "{'id':5001}");
        // serverType "3" with package 5001 pays the order: status becomes 1, and bank_trade_no
        // holds the package id "5001".
        assertEquals("success", payCallBackService.payByPackage(pkg(a, 5001L, "3")).getData());
        assertEquals(1, status(a));
        assertEquals("5001", row("select bank_trade_no from inquiry_order where x_id = ?", a).get("bank_trade_no"));
        String b = order("P2", 1, "30.00");
        // For the second order, package 5002 with serverType "1" fails to be used, and serverType
        // "9" finds no package; the order stays unpaid.
        assertEquals("在线问诊服务包使用失败", payCallBackService.payByPackage(pkg(b, 5002L, "1")).getMsg());
        assertEquals("未找到相关服务包信息", payCallBackService.payByPackage(pkg(b, 5001L, "9")).getMsg());
        assertEquals(0, status(b));
    }

    /**
     * Builds the payByPackage request from order id, package id and server type.
     */
    private static RequestPayByPackageVo pkg(String order, Long packageId, String serverType) {
        RequestPayByPackageVo vo = new RequestPayByPackageVo();
        vo.setOrderId(order);
        vo.setPackageId(packageId);
        vo.setServerType(serverType);
        return vo;
    }

    @Test
    void alipayMedicalNotificationIsAnsweredSuccess() {
        // Both trade states get "success", even though "SEQ-" plus id matches no order made here.
        for (String state : new String[]{"TRADE_SUCCESS", "TRADE_CLOSED"}) {
            MockHttpServletRequest request = new MockHttpServletRequest("POST", "/");
            request.addParameter("trade_status", state);
            request.addParameter("out_trade_no", "SEQ-" + id);
            assertEquals("success", payCallBackService.medicalCallbackWhilePaySuccessAsync(request));
        }
    }

    @Test
    void medicalOrderPaidThroughThePayCentreIsRefundedByTheInsurance() {
        String o = order("M", 3, "30.00");
        // The insurance order is created with organ 360ZFB, and the Alipay pay call with fundType
        // 2 returns the outTradeNo that the notice must carry.
        JSONObject yb = post("/pay/createMedicalOrder", "{'orderId':'" + o + "','organCode':'360ZFB','payAuthNo':'AUTH'}").getJSONObject("data");
        String seq = post("/pay/paycalls", "{'orderId':'" + o + "','payChannel':'ALIPAY','payType':'APP','fundType':'2',"
                + "'medicalPaycallReqVo':{'payOrdId':'" + yb.getString("payOrdId") + "'}}").getJSONObject("data").getString("outTradeNo");
        // The notice carries 15.00, the own share of the 30.00 order, together with the pay call's
        // own outTradeNo.
        ResponseNotifyRestVo n = notice(o, "15.00");
        n.setOutTradeNo(seq);
        assertEquals("success", send(PAID, n, key).getString("data"));
        assertNotNull(redisUtil.get("yb_" + o));
        // Refunding this medical order sets the order to status 2 and the admission to 10. The
        // revoke request sent to the insurance has refdType ALL.
        assertEquals("退款成功", post("/pay/refundcalls", "{'orderId':'" + o + "','payAuthNo':'AUTH'}").getString("data"));
        assertEquals(2, status(o));
        assertEquals(10, row("select status from inquiry_admission where order_id = ?", o).get("status"));
        assertEquals("ALL", call("/medicare/medicalPayment/ybAliReturnOrderAndRevoke", yb.getString("payOrdId")).getString("refdType"));
    }

    @Test
    void weChatMedicalPayCallSendsItsAmountsInFen() {
        for (String fund : new String[]{"3", "4"}) {
            // For fund types 3 and 4, a 30.10 order is sent in fen: total_fee 3010, split into
            // cash_fee 1505 and insurance_fee 1505.
            String o = order("Y" + fund, 3, "30.10");
            String payOrdId = post("/pay/createMedicalOrder", "{'orderId':'" + o + "','organCode':'130188','openId':'oid','qrcode':'qr','idNo':'"
                    + ID_CARD + "'}").getJSONObject("data").getString("payOrdId");
            post("/pay/paycalls", "{'orderId':'" + o + "','payChannel':'WECHAT','payType':'JSAPI','fundType':'" + fund
                    + "','medicalPaycallReqVo':{'openId':'oid'}}");
            JSONObject sent = call("/medicare/tencent/tencentCreateOrder", payOrdId);
            assertEquals("3010 1505 1505", sent.getString("total_fee") + " " + sent.getString("cash_fee") + " " + sent.getString("insurance_fee"));
        }
    }

    @Test
    void teamDoctorRefundAsksThePayCentreOnce() {
        String o = paidOrder("T", "12.00");
        // doctor_type 2 marks a team-doctor order. The first refund succeeds and the second
        // reports that the patient was already refunded.
        jdbcTemplate.update("update inquiry_order set doctor_type = 2 where x_id = ?", o);
        String body = "{'admissionId':'ADM-" + o + "','doctorId':'3001','password':'pass3001'}";
        assertEquals("申请退款成功", post("/pay/doctor/allRefund", body).getString("data"));
        assertEquals("该患者已退款", post("/pay/doctor/allRefund", body).getString("data"));
        // Exactly one refundCallsNew request mentions this order's "SEQ-" number, so the repeat
        // did not ask the pay centre again.
        assertEquals(1, standIn.calls("/paycenter/refundCallsNew").stream().filter(c -> c.getString("body").contains("SEQ-" + o)).count());
    }

    @Test
    void doctorRefundChecksPasswordAdmissionAndOrder() {
        // Checks run in this order: wrong password, unknown admission, a fund_type 2 medical
        // order, and a 0.00 order. The last answer comes in data rather than msg.
        String o = paidOrder("D1", "12.00");
        String body = "{'admissionId':'ADM-%s','doctorId':'3001','password':'%s'}";
        assertEquals("登录密码输入错误，请重新输入！", post("/pay/doctor/allRefund", String.format(body, o, "wrong")).getString("msg"));
        assertEquals("就诊记录不存在", post("/pay/doctor/allRefund", String.format(body, "none-" + o, "pass3001")).getString("msg"));
        String medical = paidOrder("D2", "12.00");
        jdbcTemplate.update("update inquiry_order set fund_type = '2' where x_id = ?", medical);
        assertEquals("医保订单暂不支持医生端退款！", post("/pay/doctor/allRefund", String.format(body, medical, "pass3001")).getString("msg"));
        String free = paidOrder("D3", "0.00");
        assertEquals("0元支付不支持退款", post("/pay/doctor/allRefund", String.format(body, free, "pass3001")).getString("data"));
        // The admission of the order refused for its password is left at status 1.
        assertEquals(1, row("select status from inquiry_admission where x_id = ?", "ADM-" + o).get("status"));
    }

    @Test
    void payCallChecksTheOrderTheAdmissionAndTheMerchant() {
        String body = "{'orderId':'%s','payChannel':'WECHAT','payType':'NATIVE'}";
        // Refusals for an order at status -1, an admission at status 11, and a hospital id with no
        // merchant configured.
        String cancelled = order("K1", 1, "5.00", "status", -1);
        assertEquals("订单已失效", post("/pay/paycalls", String.format(body, cancelled)).getString("msg"));
        String expired = order("K2", 1, "5.00");
        jdbcTemplate.update("update inquiry_admission set status = 11 where x_id = ?", "ADM-" + expired);
        assertEquals("超过预约时间,订单已失效", post("/pay/paycalls", String.format(body, expired)).getString("msg"));
        String noMerchant = order("K3", 1, "5.00", "hospital_id", "none-" + hosp);
        assertEquals("该医院的商户号未配置，请在数据库中配置商户号", post("/pay/paycalls", String.format(body, noMerchant)).getString("msg"));
        // No payCallsNew request body contains this test's id, so none of the refused orders
        // reached the pay centre.
        assertTrue(standIn.calls("/paycenter/payCallsNew").stream().noneMatch(c -> c.getString("body").contains(id)));
    }

    @Test
    void refundOfAPackageOrderGivesTheUseBack() {
        // deal_seq begins with the package id 5001 followed by "_" and a timestamp; the order was
        // paid by PACKAGE.
        String o = order("U", 1, "30.00", "status", 1, "pay_method", "PACKAGE", "deal_seq", "5001_" + System.currentTimeMillis());
        // Records the online usage call count so the refund's own call can be counted as one more.
        int before = standIn.calls("/servicepkg/order/increaseOnlineOutpatientUsage").size();
        assertEquals("1", post("/pay/refundcalls", "{'orderId':'" + o + "','serverType':'1'}").getString("code"));
        assertEquals(before + 1, standIn.calls("/servicepkg/order/increaseOnlineOutpatientUsage").size());
        assertEquals(2, status(o));
        // The refund bill linked through bill_refund_id keeps the full 30.00 as order_amount.
        assertEquals(new BigDecimal("30.00"), row("select order_amount from service_pay_bill where id = "
                + "(select bill_refund_id from inquiry_order where x_id = ?)", o).get("order_amount"));
    }
}
