/*
 * Runs ManagerAdvisoryService.managerRefund on a paid WECHAT order set up with its pay bill and
 * merchant settings, then checks order and admission statuses, the refund sent to the pay centre,
 * the schedule slot, package usage and IM messages. paidAdmission builds every row under a
 * hospital id of its own and lets a test add or replace order columns. Pay-centre calls are
 * compared by count or by the last one recorded, because calls of earlier tests stay in standIn.
 */
package com.tormeria.onlineoutpatient.core.admission;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.onlineoutpatient.common.dto.manager.MangerRefundReq;
import com.tormeria.onlineoutpatient.common.util.ResultData;
import com.tormeria.onlineoutpatient.core.service.ManagerAdvisoryService;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** ManagerAdvisoryServiceImpl.managerRefund: order and admission status, the pay-centre refund, package usage, IM. */
class ManagerRefundTest extends AdmissionTestSupport {

    @Autowired
    private ManagerAdvisoryService service;

    /** A paid WECHAT order of its own hospital (with merchant settings and pay bill) and its admission. */
    private String[] paidAdmission(int admStatus, String amount, Object... orderExtra) {
        // A new hospital id each time, so merchant lookups by app_code and hospital find only the
        // rows inserted here.
        String hospital = uid("T9H-");
        String orderId = uid("T9O-");
        String bill = uid("T9B-");
        Object[] kv = {"x_id", orderId, "order_seq", "SEQ-" + orderId, "deal_seq", "DEAL-" + orderId, "app_code", "GNYFY",
                "hospital_id", hospital, "organ_id", hospital, "doctor_id", "3001", "serv_type", 1, "status", 1,
                "pay_amount", new BigDecimal(amount), "pay_method", "WECHAT", "bill_pay_id", bill};
        // orderExtra goes after the defaults, so insert lets it replace columns such as pay_method
        // or deal_seq.
        Object[] all = Arrays.copyOf(kv, kv.length + orderExtra.length);
        System.arraycopy(orderExtra, 0, all, kv.length, orderExtra.length);
        insert("inquiry_order", all);
        // The pay bill's out_trade_no equals the order's order_seq, and the refund asserts that
        // same value as outTradeNo.
        insert("service_pay_bill", "id", bill, "out_trade_no", "SEQ-" + orderId, "order_amount", new BigDecimal(amount), "status", 1);
        insert("inquiry_mch_code", "x_id", uid("T9M-"), "app_code", "GNYFY", "hospital_id", hospital);
        insert("service_merchant_config", "x_id", uid("T9C-"), "app_code", "GNYFY", "hospital_id", hospital,
                "biz_sys_seq", "HOS", "apply_name", "WECHAT", "merchant_seq", "MCH-9", "apply_key", "key-9");
        String admId = uid("T9A-");
        insert("inquiry_admission", "x_id", admId, "order_id", orderId, "organ_id", hospital, "patient_id", "P1001",
                "doctor_id", "3001", "doctor_name", "张明", "serv_type", 1, "status", admStatus);
        return new String[]{admId, orderId};
    }

    private ResultData<Object> refund(String admId, Integer isRefund) {
        MangerRefundReq req = new MangerRefundReq();
        req.setAdmissionId(admId);
        req.setReason("患者投诉，管理端退款");
        req.setIsRefund(isRefund);
        return service.managerRefund(req);
    }

    @Test
    void managerRefundsPaidConsultation() {
        // Three free slots before the refund; four expected after it, one slot given back.
        long schedule = scheduleWith(3);
        String[] ids = paidAdmission(2, "30.00", "schedule_id", String.valueOf(schedule));

        ResultData<Object> result = refund(ids[0], 1);

        assertTrue(result.isSuccess());
        assertEquals("退款成功", result.getData());
        Map<String, Object> adm = row("inquiry_admission", ids[0]);
        // With isRefund 1 the admission ends in status 22 and keeps the reason as x_remark.
        assertEquals(22, adm.get("status"));
        assertEquals("患者投诉，管理端退款", adm.get("x_remark"));
        List<JSONObject> calls = standIn.calls("/paycenter/refundCallsNew");
        // The last recorded refund call belongs to this test, since earlier ones stay in standIn's
        // list.
        JSONObject sent = JSON.parseObject(calls.get(calls.size() - 1).getString("body"));
        assertEquals("SEQ-" + ids[1], sent.getString("outTradeNo"));
        // compareTo ignores scale, so "30.00" equals 30 or 30.0 in the sent JSON.
        assertEquals(0, new BigDecimal("30.00").compareTo(sent.getBigDecimal("refundAmount")));
        String refundBill = (String) row("inquiry_order", ids[1]).get("bill_refund_id");
        // The order's bill_refund_id must point to a new service_pay_bill row.
        assertEquals(1, (int) jdbcTemplate.queryForObject("SELECT COUNT(*) FROM service_pay_bill WHERE id = ?", Integer.class, refundBill));
        assertEquals(4, (int) jdbcTemplate.queryForObject("SELECT available_count FROM schedule_record WHERE id = ?", Integer.class, schedule));
        assertEquals(Arrays.asList("managerRefund>EHOS_PATIENT", "managerRefund>EHOS_DOCTOR"), imTypes(ids[0]));
    }

    @Test
    void zeroAmountWaitingAdmissionIsAnAppealRefund() {
        // Status 16 with a zero amount and isRefund 0: the order turns to 6, the admission to 23,
        // and the unchanged call count shows no pay-centre refund.
        String[] ids = paidAdmission(16, "0", "schedule_id", null);
        long before = standIn.calls("/paycenter/refundCallsNew").size();

        assertTrue(refund(ids[0], 0).isSuccess());

        assertEquals(6, row("inquiry_order", ids[1]).get("status"));
        assertEquals(before, standIn.calls("/paycenter/refundCallsNew").size());
        assertEquals(23, row("inquiry_admission", ids[0]).get("status"));
        assertEquals(Arrays.asList("refundAppeal>EHOS_PATIENT", "refundAppeal>EHOS_DOCTOR"), imTypes(ids[0]));
    }

    @Test
    void packageOrderGetsItsUsageBack() {
        // deal_seq "5001_" plus nanoTime; the usage call is expected to carry id 5001, the part
        // before the underscore.
        String[] ids = paidAdmission(2, "30.00", "pay_method", "PACKAGE", "deal_seq", "5001_" + System.nanoTime());

        assertTrue(refund(ids[0], 1).isSuccess());

        List<JSONObject> calls = standIn.calls("/servicepkg/order/increaseOnlineOutpatientUsage");
        assertEquals(5001, JSON.parseObject(calls.get(calls.size() - 1).getString("body")).getIntValue("id"));
        // A package refund leaves the order in status 2 while the admission still ends in 22.
        assertEquals(2, row("inquiry_order", ids[1]).get("status"));
        assertEquals(22, row("inquiry_admission", ids[0]).get("status"));
    }

    @Test
    void insuranceOrderAndUnknownAdmissionAreNotRefunded() {
        // fund_type 2 is refused with a message, leaving the admission at status 2 with no IM
        // sent.
        String[] ids = paidAdmission(2, "30.00", "fund_type", "2");
        ResultData<Object> insurance = refund(ids[0], 1);
        assertFalse(insurance.isSuccess());
        assertEquals("医保订单暂不支持管理端退款！", insurance.getMsg());
        assertEquals(2, row("inquiry_admission", ids[0]).get("status"));
        assertTrue(imTypes(ids[0]).isEmpty());

        // An unknown admission id is a failed result, not an exception.
        ResultData<Object> unknown = refund("T9-no-such-admission", 1);
        assertFalse(unknown.isSuccess());
        assertEquals("就诊信息为空", unknown.getMsg());
    }

    private long scheduleWith(int available) {
        String doctor = uid("T9D-");
        // The fresh doctor id makes this the only schedule_record row that the SELECT below can
        // find, since insert returns no generated key.
        insert("schedule_record", "organ_id", "T9ORG", "doctor_id", doctor, "serv_type", 1, "available_count", available, "status", 1);
        return jdbcTemplate.queryForObject("SELECT id FROM schedule_record WHERE doctor_id = ?", Long.class, doctor);
    }
}
