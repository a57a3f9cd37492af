/*
 * Exercises GnHisManagerServiceImpl against the HIS endpoints served by standIn. It inserts orders
 * through OrderMapper, calls the service, and checks both the JSON bodies sent (via lastBody) and
 * the fields the service writes back to the order row. The main test follows one order through its
 * whole life in a fixed sequence: the lock gives an LQ clinic code and an AP appoint id;
 * registration replaces the clinic code with a CL code; then the medical record is saved and the
 * registration is returned. Each step depends on the codes the previous step stored. After each
 * step the HIS status is checked with gnGetAdmStatus and the free count with available(). The
 * other tests cover the lock-only cancel, error answers and the medical-insurance request built by
 * testYb.
 */
package com.tormeria.onlineoutpatient.core.his;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.card.common.CardServiceApi;
import com.tormeria.card.common.vo.CardDetailsInfoReqVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.pojo.vo.base.FrontRequest;
import com.tormeria.onlineoutpatient.common.util.ResultData;
import com.tormeria.onlineoutpatient.common.vo.pay.MedicalPayDto;
import com.tormeria.onlineoutpatient.common.vo.pay.ResponseNotifyRestVo;
import com.tormeria.onlineoutpatient.core.IntegrationTestBase;
import com.tormeria.onlineoutpatient.core.dao.AdmissionMapper;
import com.tormeria.onlineoutpatient.core.dao.OrderMapper;
import com.tormeria.onlineoutpatient.core.dao.PatientMapper;
import com.tormeria.onlineoutpatient.core.model.AdmissionEntity;
import com.tormeria.onlineoutpatient.core.model.OrderEntity;
import com.tormeria.onlineoutpatient.core.model.PatientEntity;
import com.tormeria.onlineoutpatient.core.service.PayCallBackService;
import com.tormeria.onlineoutpatient.core.service.manager.impl.GnHisManagerServiceImpl;
import com.tormeria.onlineoutpatient.core.vo.gn.PayRegistrationReq;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** GnHisManagerServiceImpl against the HIS stand-in: lock, pre-settle and register, record, return, cancel, status. */
class GnHisManagerServiceTest extends IntegrationTestBase {

    /**
     * Shared by HisGatewayTest and OutsideServicesTest through static import. Card lookups for
     * this id card return HIS card GN00001001 and PMI HIS-PMI-1001.
     */
    static final String ID_CARD = "360702199001011234";

    @Autowired
    private GnHisManagerServiceImpl gn;
    @Autowired
    private OrderMapper orderMapper;
    @Autowired
    private AdmissionMapper admissionMapper;
    @Autowired
    private PatientMapper patientMapper;
    @Autowired
    private CardServiceApi cardServiceApi;
    @Autowired
    private PayCallBackService payCallBackService;

    /**
     * Appends System.nanoTime() to the prefix, for example GNO followed by digits. This gives ids
     * made at different moments different values in the shared tables.
     */
    static String uid(String prefix) {
        return prefix + System.nanoTime();
    }

    /**
     * Takes the latest recorded call for the path, so calls left by earlier tests do not matter.
     * It fails the test with the path in the message when there is none, and parses the call's
     * body string as JSON.
     */
    static JSONObject lastBody(String path) {
        List<JSONObject> calls = standIn.calls(path);
        assertFalse(calls.isEmpty(), "no call to " + path);
        return JSON.parseObject(calls.get(calls.size() - 1).getString("body"));
    }

    /**
     * Inserts an order row for patient P1001, doctor 3001, dept 201, service type 3, status 1 and
     * 30.00 to pay. Only the app code and the id card vary; the id card decides which HIS card the
     * service finds.
     */
    private OrderEntity newOrder(String appCode, String idCard) {
        OrderEntity o = new OrderEntity();
        o.setXId(uid("GNO"));
        o.setAppCode(appCode);
        o.setServType(3);
        o.setIdCard(idCard);
        o.setPatientId("P1001");
        o.setDoctorId("3001");
        o.setDeptId(201L);
        o.setStatus(1);
        o.setPayAmount(new BigDecimal("30.00"));
        o.setXCreateTime(new Date());
        orderMapper.insert(o);
        return o;
    }

    /**
     * Each call queries HIS again and reads regAvailable of the first item. That makes the count
     * before and after a lock, return or cancel comparable.
     */
    private int available() {
        return gn.gnQueryHisNumberSource().getData().getItems().get(0).getRegAvailable();
    }

    @Test
    void lockRegisterRecordAndReturn() {
        OrderEntity order = newOrder("GNYFY", ID_CARD);
        int before = available();
        // The number-source query sends locCode 00100101. The lock below must then write the
        // matching schedule SCH-00100101-AM to the order.
        assertEquals("00100101", lastBody("/his/schedule/getSchedule").getJSONObject("body").getString("locCode"));

        assertTrue(gn.gnLockOrder(order).isSuccess());
        JSONObject lock = lastBody("/his/appoint/lockOrder").getJSONObject("body");
        // The lock sends the HIS card number found from the id card, not the id card itself; the
        // return at the end of the test sends the id card instead.
        assertEquals("GN00001001", lock.getString("cardNo"));
        assertEquals(order.getXId(), lock.getString("orderId"));
        // The lock writes its results to the database, so the row is read again to get
        // hisScheduleId, clinicCode and appointId.
        OrderEntity locked = orderMapper.selectById(order.getXId());
        assertEquals("SCH-00100101-AM", locked.getHisScheduleId());
        assertTrue(locked.getClinicCode().startsWith("LQ") && locked.getAppointId().startsWith("AP"));
        // Locking takes one number: if 5 were free before, 4 must be left.
        assertEquals(before - 1, available());
        assertEquals(Integer.valueOf(0), gn.gnGetAdmStatus(locked.getClinicCode()).getData());

        ResponseNotifyRestVo pay = new ResponseNotifyRestVo();
        pay.setOutTradeNo(uid("TRADE"));
        pay.setPayTime(new Date());
        // Registration needs the codes from the lock. The AP appoint id goes to pre-settlement as
        // timeArrangeNo, and the trade number from pay becomes flowNo in the registration body.
        BaseResponse<String> reg = gn.gnRegistrationToHis(locked, pay, "WX");
        assertTrue(reg.isSuccess(), reg.getMsg());
        assertEquals(locked.getAppointId(), lastBody("/his/appoint/proPayOrder").getJSONObject("body").getString("timeArrangeNo"));
        OrderEntity registered = orderMapper.selectById(order.getXId());
        // Registration overwrites the LQ clinic code with a CL code. The registration body then
        // sends that new code as appointId, and the call returns an ADM-prefixed value.
        assertTrue(registered.getClinicCode().startsWith("CL"));
        JSONObject regBody = lastBody("/his/appoint/registration").getJSONObject("body");
        assertEquals(registered.getClinicCode(), regBody.getString("appointId"));
        assertEquals(pay.getOutTradeNo(), regBody.getString("flowNo"));
        assertEquals("P1001", regBody.getString("patientId"));
        assertTrue(reg.getData().startsWith("ADM"));
        assertEquals(Integer.valueOf(1), gn.gnGetAdmStatus(registered.getClinicCode()).getData());

        // gnSaveMedicalRecordToHis takes the admission id, so an admission row linked to the order
        // and to record MR-1001 must exist first.
        AdmissionEntity adm = new AdmissionEntity();
        adm.setXId(uid("GNA"));
        adm.setOrderId(order.getXId());
        adm.setMedicalRecordId("MR-1001");
        admissionMapper.insert(adm);
        ResultData<Object> record = gn.gnSaveMedicalRecordToHis(registered, adm.getXId());
        assertTrue(record.isSuccess(), record.getMsg());
        JSONObject addRecord = lastBody("/his/medicalRecord/addRecord");
        assertEquals(registered.getClinicCode(), addRecord.getString("clinicNo"));
        // The record goes out with the HIS PMI from the card lookup, not the order's own patient
        // id P1001.
        assertEquals("HIS-PMI-1001", addRecord.getString("patientId"));
        assertEquals("咳嗽三天", addRecord.getJSONObject("medicalEntityVo").getString("description"));

        assertTrue(gn.gnCancelOrder(registered).isSuccess());
        assertEquals(ID_CARD, lastBody("/his/appoint/return").getJSONObject("body").getString("cardNo"));
        // After the return, HIS status is 4 and the free count is back to its value before the
        // lock.
        assertEquals(Integer.valueOf(4), gn.gnGetAdmStatus(registered.getClinicCode()).getData());
        assertEquals(before, available());
        // a returned registration cannot be returned again: HIS answers failure
        assertEquals("fail", gn.gnCancelOrder(registered).getMsg());
    }

    @Test
    void cancelLockGivesNumberBackOnlyForGnFollowUpOrders() {
        OrderEntity order = newOrder("GNYFY", ID_CARD);
        assertTrue(gn.gnLockOrder(order).isSuccess());
        int locked = available();
        OrderEntity row = orderMapper.selectById(order.getXId());
        // Cancel mode 1 on an order that is only locked sends /his/appoint/cancel with the LQ
        // clinic code as appointId. It sets HIS status 3 and gives one number back.
        gn.gnCancelOrderToHis(row, 1);
        assertEquals(row.getClinicCode(), lastBody("/his/appoint/cancel").getJSONObject("body").getString("appointId"));
        assertEquals(Integer.valueOf(3), gn.gnGetAdmStatus(row.getClinicCode()).getData());
        assertEquals(locked + 1, available());

        // An HYT order must cause no new calls to /his/appoint/, so the count taken here must not
        // change.
        int calls = standIn.calls("/his/appoint/").size();
        gn.gnCancelOrderToHis(newOrder("HYT", ID_CARD), 1);
        assertEquals(calls, standIn.calls("/his/appoint/").size());
    }

    @Test
    void errorPaths() {
        int locks = standIn.calls("/his/appoint/lockOrder").size();
        // An id card with no HIS card stops the lock before any lockOrder call is sent, with the
        // patient-lookup message.
        BaseResponse<?> noCard = gn.gnLockOrder(newOrder("GNYFY", "110101190001010000"));
        assertEquals("HIS复诊挂号查询患者信息异常", noCard.getMsg());
        assertEquals(locks, standIn.calls("/his/appoint/lockOrder").size());

        OrderEntity notLocked = newOrder("GNYFY", ID_CARD);
        // An appoint id HIS does not know makes pre-settlement fail, and registration stops with
        // the pre-settlement message.
        notLocked.setAppointId("AP-UNKNOWN");
        ResponseNotifyRestVo pay = new ResponseNotifyRestVo();
        pay.setPayTime(new Date());
        assertEquals("HIS复诊挂号预结算异常", gn.gnRegistrationToHis(notLocked, pay, "WX").getMsg());
        assertEquals("fail", gn.gnGetAdmStatus("CL-UNKNOWN").getMsg());
        // The same unknown id card also makes saving a record fail, even with an admission id that
        // matches nothing.
        assertFalse(gn.gnSaveMedicalRecordToHis(newOrder("GNYFY", "110101190001010000"), "none").isSuccess());
    }

    @Test
    void recordRefusedByHisIsAnError() {
        OrderEntity notRegistered = newOrder("GNYFY", ID_CARD);
        AdmissionEntity adm = new AdmissionEntity();
        adm.setXId(uid("GNA"));
        adm.setOrderId(notRegistered.getXId());
        adm.setMedicalRecordId("MR-1001");
        admissionMapper.insert(adm);
        // The order was never locked or registered, so it has no HIS clinic code, and HIS refuses
        // the record.
        assertFalse(gn.gnSaveMedicalRecordToHis(notRegistered, adm.getXId()).isSuccess());
    }

    @Test
    void returnWithRefundRefusedByHisIsThrown() {
        OrderEntity order = newOrder("GNYFY", ID_CARD);
        assertTrue(gn.gnLockOrder(order).isSuccess());
        // only locked, never registered: HIS refuses to return it
        assertThrows(RuntimeException.class, () -> gn.gnCancelOrderToHis(orderMapper.selectById(order.getXId()), 2));
    }

    @Test
    void testYbBuildsRegistrationWithMedicalSettlement() {
        OrderEntity order = newOrder("GNYFY", ID_CARD);
        // createMedicalOrder needs a patient row, so one is inserted and the order is repointed to
        // its id.
        PatientEntity patient = new PatientEntity();
        patient.setXId(uid("GNP"));
        patient.setPatientName("李雷");
        patient.setIdcard(ID_CARD);
        patientMapper.insert(patient);
        order.setPatientId(patient.getXId());
        orderMapper.updateById(order);

        MedicalPayDto dto = new MedicalPayDto();
        dto.setOrderId(order.getXId());
        dto.setOrganCode("130188");
        dto.setQrcode("qr-1");
        dto.setIdNo(ID_CARD);
        // The insurance flow sends the QR code to userQuery, the id card as mdtrt_cert_no, and
        // then a payment with psn_no and the HIS doctor code D3001 for dept 201 and doctor 3001.
        assertTrue(payCallBackService.createMedicalOrder(dto).isSuccess());
        assertEquals("qr-1", lastBody("/medicare/tencent/userQuery").getString("qrcode"));
        assertEquals(ID_CARD, lastBody("/medicare/cz/medicalBusiness/getYbPatientInfo").getString("mdtrt_cert_no"));
        JSONObject ybOrder = lastBody("/medicare/medicalPayment/nc/medicalInsurancePayment");
        assertEquals("YB360100001", ybOrder.getString("psn_no"));
        assertEquals("D3001", ybOrder.getString("doctorCode"));
        OrderEntity priced = orderMapper.selectById(order.getXId());
        // The insurance part of the price, 15.00, is written back to the order as pubCost.
        assertEquals("15.00", priced.getPubCost());

        BaseResponse<com.tormeria.card.common.vo.CardDetailsInfoRespVO> card = cardServiceApi.getHisCardDetails(cardReq(ID_CARD));
        ResponseNotifyRestVo pay = new ResponseNotifyRestVo();
        pay.setOutTradeNo("123");
        pay.setPayTime(new Date());
        // Builds the registration request with insurance data instead of sending it. Its
        // medicareDetail is a JSON string whose payOrdId must equal the body's payOrdId, and
        // feeSumamt is the order's 30.00.
        FrontRequest<PayRegistrationReq> req = gn.testYb(priced, card, pay, "YB");
        assertNotNull(req);
        JSONObject settlement = JSON.parseObject(req.getBody().getMedicareDetail());
        assertEquals(req.getBody().getPayOrdId(), settlement.getString("payOrdId"));
        assertEquals("30.00", settlement.getString("feeSumamt"));
        assertEquals(priced.getPayCost(), req.getBody().getMedicalPersonPay());
        assertEquals("GN00001001", req.getBody().getCardNo());
    }

    /**
     * cardNo accepts either an id card or a HIS card number; OutsideServicesTest looks up
     * GN00001002 this way.
     */
    static CardDetailsInfoReqVO cardReq(String cardNo) {
        CardDetailsInfoReqVO req = new CardDetailsInfoReqVO();
        req.setCardNo(cardNo);
        return req;
    }
}
