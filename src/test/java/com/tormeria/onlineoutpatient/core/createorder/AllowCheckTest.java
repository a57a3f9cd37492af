/*
 * Tests the six pre-purchase checks of NdAllowCheckImpl, TcAllowCheckImpl and YcAllowCheckImpl,
 * calling them directly through the AllowCheck methods with requests from req for organ 1001 and
 * dept 201. Each test inserts its own patient, order and admission rows through the
 * CreateOrderTestBase helpers. A passing check answers code "1" with allowBuy true, and a refusal
 * carries a specific message. HIS card lookups are observed through the bodies recorded for
 * /card/getHisCardDetails.
 */
package com.tormeria.onlineoutpatient.core.createorder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.onlineoutpatient.common.vo.AllowBuyCheckReqVO;
import com.tormeria.onlineoutpatient.common.vo.AllowBuyCheckRespVO;
import com.tormeria.onlineoutpatient.core.business.allowcheck.service.AllowCheck;
import com.tormeria.onlineoutpatient.core.business.allowcheck.service.impl.NdAllowCheckImpl;
import com.tormeria.onlineoutpatient.core.business.allowcheck.service.impl.TcAllowCheckImpl;
import com.tormeria.onlineoutpatient.core.business.allowcheck.service.impl.YcAllowCheckImpl;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The six checks of NdAllowCheckImpl, TcAllowCheckImpl and YcAllowCheckImpl through the *CheckPublicService classes. */
class AllowCheckTest extends CreateOrderTestBase {

    @Autowired
    private NdAllowCheckImpl nd;
    @Autowired
    private TcAllowCheckImpl tc;
    @Autowired
    private YcAllowCheckImpl yc;

    /**
     * cardNo may be null for checks that never look up a card.
     */
    private AllowBuyCheckReqVO req(String patientId, String doctorId, int servType, String cardNo) {
        AllowBuyCheckReqVO r = new AllowBuyCheckReqVO();
        r.setPatientId(patientId);
        r.setDoctorId(doctorId);
        r.setDeptId(DEPT);
        r.setOrganId(ORGAN);
        r.setServType(servType);
        r.setCardNo(cardNo);
        return r;
    }

    /**
     * The response message is passed as the assertion text, so a refusal shows its reason when the
     * code is not "1".
     */
    private static void allowed(BaseResponse<AllowBuyCheckRespVO> res) {
        assertEquals("1", res.getCode(), res.getMsg());
        assertTrue(res.getData().getAllowBuy());
    }

    /**
     * Runs the checks in order on one request object. medicalCheck returns null here rather than a
     * response. hisCheck may rewrite r's card number, which the callers inspect afterwards.
     */
    private void allSixAllow(AllowCheck check, AllowBuyCheckReqVO r) {
        allowed(check.orderCheck(r));
        allowed(check.patientInfoCheck(r));
        allowed(check.doctorServiceCheck(r));
        allowed(check.blackCheck(r));
        allowed(check.hisCheck(r));
        assertNull(check.medicalCheck(r));
    }

    @Test
    void ndAllowsAPatientWithHisCard() {
        // nd looks up HIS with the card number it was given.
        allSixAllow(nd, req(patient(ID_CARD), DOC, 3, "GN00001001"));
        assertEquals("GN00001001", lastCardLookup());
    }

    @Test
    void tcAllowsASecondPatientWithHisCard() {
        AllowBuyCheckReqVO r = req(patient(ID_CARD_2), DOC, 1, "GN00001002");
        allSixAllow(tc, r);
        // tc keeps the card number passed in.
        assertEquals("GN00001002", r.getCardNo());
    }

    @Test
    void ycChecksTheHisRecordByIdCardNotByTheCard() {
        AllowBuyCheckReqVO r = req(patient(ID_CARD), DOC, 3, "NO-SUCH-CARD");
        // yc drops the unknown card, sets cardNo to null and queries HIS with the patient's ID
        // card. An ID card that HIS has no card for gets the not-on-file message, and nd with an
        // unknown card number gets the same message.
        allSixAllow(yc, r);
        assertNull(r.getCardNo());
        assertEquals(ID_CARD, lastCardLookup());
        assertEquals("就诊卡未在医院建档", yc.hisCheck(req(patient("110101199912319999"), DOC, 3, "GN00001001")).getMsg());
        assertEquals("就诊卡未在医院建档", nd.hisCheck(req(patient(ID_CARD), DOC, 3, "NO-SUCH-CARD")).getMsg());
    }

    private String lastCardLookup() {
        // Reads the body of the latest recorded call; calls.get(size - 1) throws if no call was
        // recorded.
        List<JSONObject> calls = standIn.calls("/card/getHisCardDetails");
        return JSON.parseObject(calls.get(calls.size() - 1).getString("body")).getString("cardNo");
    }

    @Test
    void orderCheckRefusesAnUnpaidOrderOrAConsultationUnderWay() {
        String patient = patient(ID_CARD);
        String orderId = uid("T8O");
        // An unpaid order (status 0) with serv type 3 blocks a new type-3 order. A type-1 request
        // to the same doctor still passes, so the check matches on serv type.
        jdbcTemplate.update("insert into inquiry_order(x_id,patient_id,doctor_id,serv_type,status) values(?,?,?,?,0)", orderId, patient, DOC, 3);
        assertEquals("存在待支付的订单，请先完成支付或取消", nd.orderCheck(req(patient, DOC, 3, null)).getMsg());
        allowed(nd.orderCheck(req(patient, DOC, 1, null)));

        // Once the order is paid, an admission with status 16 counts as under way and blocks a new
        // order; status 3 does not.
        jdbcTemplate.update("update inquiry_order set status=1 where x_id=?", orderId);
        jdbcTemplate.update("insert into inquiry_admission(x_id,order_id,patient_id,status) values(?,?,?,16)", uid("T8D"), orderId, patient);
        assertEquals("该医生处有进行中的问诊，请勿重复下单", tc.orderCheck(req(patient, DOC, 3, null)).getMsg());
        jdbcTemplate.update("update inquiry_admission set status=3 where order_id=?", orderId);
        allowed(tc.orderCheck(req(patient, DOC, 3, null)));
    }

    @Test
    void patientAndDoctorChecksRefuseMissingDataAndAServiceTurnedOff() {
        // An unknown patient id and a patient without an ID card get different messages.
        assertEquals("就诊人不存在", yc.patientInfoCheck(req(uid("T8P"), DOC, 3, null)).getMsg());
        assertEquals("就诊人实名信息不完整", yc.patientInfoCheck(req(patient(null), DOC, 3, null)).getMsg());
        String patient = patient(ID_CARD);
        // DOC_OFF is refused for type 3 but allowed for type 1. DOC is refused at organ 1002, type
        // 2 is rejected as an invalid type, and doctor D3801 counts as wrong doctor, dept or organ
        // data.
        assertEquals("医生未开通该服务", nd.doctorServiceCheck(req(patient, DOC_OFF, 3, null)).getMsg());
        allowed(nd.doctorServiceCheck(req(patient, DOC_OFF, 1, null)));
        AllowBuyCheckReqVO otherOrgan = req(patient, DOC, 3, null);
        otherOrgan.setOrganId("1002");
        assertEquals("医生未开通该服务", tc.doctorServiceCheck(otherOrgan).getMsg());
        assertEquals("服务类型不正确", tc.doctorServiceCheck(req(patient, DOC, 2, null)).getMsg());
        assertEquals("医生、科室或机构信息不正确", yc.doctorServiceCheck(req(patient, "D3801", 3, null)).getMsg());
    }

    @Test
    void blackCheckRefusesAPatientWithThreeRecentNoShows() {
        String patient = patient(ID_CARD);
        // Statuses 11, 18 and 19 are inserted as no-shows. The one 40 days old lies outside the
        // 30-day window, so only two count and the check passes. A third within the window refuses
        // both yc and nd, and nd refuses serv type 1 as well.
        noShow(patient, 11, LocalDateTime.now().minusDays(2));
        noShow(patient, 18, LocalDateTime.now().minusDays(5));
        noShow(patient, 19, LocalDateTime.now().minusDays(40));
        allowed(yc.blackCheck(req(patient, DOC, 3, null)));
        noShow(patient, 19, LocalDateTime.now().minusDays(1));
        assertEquals("近30天内爽约3次，暂不能下单", yc.blackCheck(req(patient, DOC, 3, null)).getMsg());
        assertEquals("近30天内爽约3次，暂不能下单", nd.blackCheck(req(patient, DOC, 1, null)).getMsg());
    }

    /**
     * x_create_time is backdated so the 30-day window can be tested. Timestamp.valueOf reads the
     * LocalDateTime in the JVM's time zone.
     */
    private void noShow(String patientId, int status, LocalDateTime at) {
        jdbcTemplate.update("insert into inquiry_admission(x_id,x_create_time,patient_id,status) values(?,?,?,?)",
                uid("T8D"), Timestamp.valueOf(at), patientId, status);
    }
}
