/*
 * Tests GateWayCommonUtil and HisTemplateService against HIS endpoints served under /his by
 * standIn. route(...) registers a front URL and business codes for an organ code. The business URL
 * is that front URL plus the code, e.g. hisUrl() + "/" + "getSchedule". requestHis resolves that
 * URL, posts a GatewayRequest and maps the answer to code and message. It returns typed data when
 * a class is given and a JSONObject when not. getHisBusinessUrl can keep the URL in Redis under
 * his_business_url:organ:code. HisTemplateService calls resolve through the HYT and GNYFY routes
 * set up per test, and several of its methods return null where HIS refuses.
 */
package com.tormeria.onlineoutpatient.core.his;

import com.alibaba.fastjson.JSONObject;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.onlineoutpatient.common.vo.GetPayRecordDetailReq;
import com.tormeria.onlineoutpatient.common.vo.GetPayRecordDetailRes;
import com.tormeria.onlineoutpatient.common.vo.RegisteredRecordResVo;
import com.tormeria.onlineoutpatient.common.vo.ReportReq;
import com.tormeria.onlineoutpatient.core.IntegrationTestBase;
import com.tormeria.onlineoutpatient.core.service.HisTemplateService;
import com.tormeria.onlineoutpatient.core.utils.RedisUtil;
import com.tormeria.onlineoutpatient.core.utils.gateway.GateWayCommonUtil;
import com.tormeria.onlineoutpatient.core.utils.gateway.RouteEnum;
import com.tormeria.onlineoutpatient.core.vo.AdmissionOrCancellationReqVo;
import com.tormeria.onlineoutpatient.core.vo.UnregisterPayMethodReqVo;
import com.tormeria.onlineoutpatient.core.vo.gn.GetScheduleResVO;
import com.tormeria.onlineoutpatient.core.vo.hisreqandresvo.PatientInfoVo;
import com.tormeria.onlineoutpatient.core.vo.hisreqandresvo.PreSettlementReqVo;
import com.tormeria.onlineoutpatient.core.vo.hisreqandresvo.PreSettlementResVo;
import com.tormeria.onlineoutpatient.core.vo.hisreqandresvo.RegisteredSaveResVo;
import com.tormeria.onlineoutpatient.core.vo.hisreqandresvo.RegistrationConfirmReqVo;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import java.util.List;

import static com.tormeria.onlineoutpatient.core.his.GnHisManagerServiceTest.ID_CARD;
import static com.tormeria.onlineoutpatient.core.his.GnHisManagerServiceTest.lastBody;
import static com.tormeria.onlineoutpatient.core.his.GnHisManagerServiceTest.uid;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** GateWayCommonUtil (URL from his_business_url + his_business_config, Redis cache) and HisTemplateService through it. */
class HisGatewayTest extends IntegrationTestBase {

    @Autowired
    private GateWayCommonUtil<GetScheduleResVO> gateway;
    @Autowired
    private HisTemplateService his;
    @Autowired
    private RedisUtil redisUtil;

    /**
     * Base URL of the local server behind standIn; routes add a trailing slash so each code is
     * appended as a path segment.
     */
    private String hisUrl() {
        return "http://127.0.0.1:" + standIn.port() + "/his";
    }

    /**
     * Channel TEST is checked on the sent body, which proves the request is posted as given.
     */
    private static GatewayRequest<Object> request(Object body) {
        GatewayRequest<Object> req = new GatewayRequest<>();
        req.setChannel("TEST");
        req.setBody(body);
        return req;
    }

    @Test
    void requestHisBothFormsAndErrors() {
        // A fresh organ code per test keeps its routes and Redis keys apart from other tests'
        // entries.
        String organ = uid("ORG");
        route(organ, hisUrl() + "/", "getSchedule", "getAdmission");
        JSONObject body = new JSONObject();
        body.put("locCode", "NFM01");

        // The transaction id passed in is echoed on the response, and data is mapped into
        // GetScheduleResVO.
        GatewayResponse<GetScheduleResVO> typed = gateway.requestHis("tx-1", organ, "getSchedule", request(body), GetScheduleResVO.class);
        assertEquals("1", typed.getCode(), typed.getMsg());
        assertEquals("tx-1", typed.getTransactionId());
        assertEquals("SCH-NFM01-PM", typed.getData().getItems().get(0).getScheduleId());
        JSONObject sent = lastBody("/his/getSchedule");
        assertEquals("TEST", sent.getString("channel"));
        assertEquals("NFM01", sent.getJSONObject("body").getString("locCode"));

        // The cast to a wildcard type calls the overload without a class argument, which leaves
        // data as a raw JSONObject.
        GatewayResponse<?> raw = ((GateWayCommonUtil<?>) gateway).requestHis("tx-2", organ, "getSchedule", request(body));
        assertEquals("1", raw.getCode());
        assertEquals("SCH-NFM01-PM", ((JSONObject) raw.getData()).getJSONArray("items").getJSONObject(0).getString("scheduleId"));

        AdmissionOrCancellationReqVo unknown = new AdmissionOrCancellationReqVo();
        unknown.setClinicCode("HC-UNKNOWN");
        // A refusal from HIS comes back as code "0" with HIS's own message, which includes the
        // unknown clinic code.
        GatewayResponse<GetScheduleResVO> hisFail = gateway.requestHis("tx-3", organ, "getAdmission", request(unknown));
        assertEquals("0", hisFail.getCode());
        assertEquals("未找到可接诊的挂号：HC-UNKNOWN", hisFail.getMsg());
        // The three failures are told apart by message: an unrouted code, an organ with no front
        // URL, and a route pointing at port 1, where the request cannot be completed.
        assertEquals("获取前置机服务接口地址失败", gateway.requestHis("tx-4", organ, "bill", request(body)).getMsg());
        assertEquals("获取前置机服务域名失败", gateway.requestHis("tx-5", uid("NONE"), "getSchedule", request(body)).getMsg());
        route(organ, "http://127.0.0.1:1/his/", "getSchedule");
        assertEquals("请求hsi前置机出现异常", gateway.requestHis("tx-6", organ, "getSchedule", request(body)).getMsg());
    }

    @Test
    void businessUrlIsCachedInRedisWhenAsked() {
        String organ = uid("ORG");
        route(organ, hisUrl() + "/", "getSchedule");
        String first = hisUrl() + "/getSchedule";
        // With true the resolved URL is stored under his_business_url:<organ>:getSchedule.
        assertEquals(first, gateway.getHisBusinessUrl("tx", organ, "getSchedule", true).getData());
        assertEquals(first, redisUtil.get("his_business_url:" + organ + ":getSchedule"));

        // After the front URL changes in the table, a cached lookup still returns the old URL and
        // an uncached one returns the new.
        jdbcTemplate.update("update his_business_url set his_front_url = ? where organ_code = ?", "http://moved/", organ);
        assertEquals(first, gateway.getHisBusinessUrl("tx", organ, "getSchedule", true).getData());
        assertEquals("http://moved/getSchedule", gateway.getHisBusinessUrl("tx", organ, "getSchedule", false).getData());
        // Deletes the key this test created so it does not stay in Redis.
        redisUtil.del("his_business_url:" + organ + ":getSchedule");
    }

    @Test
    void hytRegistrationThroughHisTemplate() {
        // HYT gets six routes for the template calls. Admission calls in this test use the
        // GET_ADMISSION route, registered under GNYFY.
        route("HYT", hisUrl() + "/", RouteEnum.PRE_SETTLEMENT.getValue(), RouteEnum.CONFIRM_REGISTER.getValue(),
                RouteEnum.PAY_REGISTRATION.getValue(), RouteEnum.RETURN_REGISTER.getValue(),
                RouteEnum.GET_PAY_RECORDS.getValue(), RouteEnum.REPORT_LISTS.getValue());
        route("GNYFY", hisUrl() + "/", RouteEnum.GET_ADMISSION.getValue());
        PreSettlementReqVo pre = new PreSettlementReqVo();
        pre.setDoctCode("D3002");
        PatientInfoVo patient = new PatientInfoVo();
        patient.setIdCard(ID_CARD);
        pre.setPatientInfoVo(patient);

        PreSettlementResVo priced = his.preSettlement(pre);
        assertEquals("1", priced.getResult());
        assertEquals("20.00", priced.getTotCost());
        assertEquals("D3002", lastBody("/his/preSettlement").getJSONObject("body").getString("doctCode"));

        // The clinic code and invoice number from registeredSave feed the confirmation. A second
        // confirmation of the same registration gets result "-1".
        RegisteredSaveResVo saved = his.registeredSave(pre);
        assertEquals("1", saved.getResult());
        RegistrationConfirmReqVo confirm = new RegistrationConfirmReqVo();
        confirm.setClino(saved.getClinicCode());
        confirm.setInvoiceNo(saved.getInvoiceNo());
        assertEquals("1", his.registrationConfirmation(confirm).getResult());
        assertEquals("-1", his.registrationConfirmation(confirm).getResult());

        AdmissionOrCancellationReqVo see = new AdmissionOrCancellationReqVo();
        see.setClinicCode(saved.getClinicCode());
        see.setYnSee("1");
        // Both ynSee values get an answer before the registration is returned. After
        // unregistering, ynSee 1 gets null.
        assertNotNull(his.admissionOrCancellation(see));
        see.setYnSee("0");
        assertNotNull(his.admissionOrCancellation(see));

        UnregisterPayMethodReqVo unregister = new UnregisterPayMethodReqVo();
        unregister.setClinicCode(saved.getClinicCode());
        unregister.setTransInfo("SUCCESS|OK");
        // Unregistering works once; the repeat gets "-1". transInfo is passed through unchanged.
        assertEquals("1", his.unregisterPayMethod(unregister).getResult());
        assertEquals("-1", his.unregisterPayMethod(unregister).getResult());
        assertEquals("SUCCESS|OK", lastBody("/his/returnRegister").getJSONObject("body").getString("transInfo"));
        see.setYnSee("1");
        assertNull(his.admissionOrCancellation(see));
        pre.setDoctCode("D-UNKNOWN");
        // An unknown doctor code gives null, not a result field with a failure value.
        assertNull(his.preSettlement(pre));
    }

    @Test
    void visitRecordsPayRecordsAndReports() {
        route("HYT", hisUrl() + "/", RouteEnum.GET_PAY_RECORDS.getValue(), RouteEnum.REPORT_LISTS.getValue());
        // The HIS URL is passed directly here, and the last argument becomes the channel of the
        // getAppointRecord body.
        List<RegisteredRecordResVo> visits = his.getRegisteredRecord(ID_CARD, "李雷", "全科门诊", hisUrl(), "201", "3001", null, "GNYFY");
        assertEquals("HADM-1001-1", visits.get(0).getAdmId());
        assertEquals("HIS-PMI-1001", visits.get(0).getPatientId());
        assertEquals("GNYFY", lastBody("/his/getAppointRecord").getString("channel"));
        // An id card with no visits gives null rather than an empty list.
        assertNull(his.getRegisteredRecord("110101190001010000", "无名", null, hisUrl(), null, null, null, null));

        GetPayRecordDetailReq payReq = new GetPayRecordDetailReq();
        payReq.setAdmId("HADM-1001-1");
        GetPayRecordDetailRes pay = his.getReportAndDragList(payReq);
        assertEquals("阿莫西林胶囊", pay.getGetPayRecordDetailItemsResList().get(0).getArcmiDesc());
        ReportReq reportReq = new ReportReq();
        reportReq.setAdmId("HADM-1001-1");
        assertNotNull(his.getReportList(reportReq));
        reportReq.setAdmId("HADM-NONE");
        assertNull(his.getReportList(reportReq));
        // At least two, because getReport calls from earlier tests stay recorded.
        assertTrue(standIn.calls("/his/getReport").size() >= 2);
    }
}
