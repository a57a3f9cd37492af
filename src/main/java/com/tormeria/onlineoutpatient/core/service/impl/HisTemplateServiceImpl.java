/*
 * Calls the hospital information system. Most methods delegate to requestHis, which wraps the body
 * in a GatewayRequest with a fixed channel and a fresh UUID transaction id. requestHis sends it
 * through GateWayCommonUtil to an organ code and RouteEnum route, then converts the returned data
 * to the wanted type. admissionOrCancellation always targets GN_ORGAN_CODE; the others use the
 * configured hisOrganCode. getRegisteredRecord posts a FrontRequest directly to the caller's
 * hisUrl and returns null on any failure; requestHis returns null on a missing response, a
 * non-success code or null data.
 */
package com.tormeria.onlineoutpatient.core.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.tormeria.his.pojo.vo.base.FrontRequest;
import com.tormeria.his.pojo.vo.base.FrontResponse;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.onlineoutpatient.common.vo.GetPayRecordDetailReq;
import com.tormeria.onlineoutpatient.common.vo.GetPayRecordDetailRes;
import com.tormeria.onlineoutpatient.common.vo.RegisteredRecordResVo;
import com.tormeria.onlineoutpatient.common.vo.ReportReq;
import com.tormeria.onlineoutpatient.common.vo.ReportRes;
import com.tormeria.onlineoutpatient.core.service.HisTemplateService;
import com.tormeria.onlineoutpatient.core.utils.HttpKit;
import com.tormeria.onlineoutpatient.core.utils.gateway.GateWayCommonUtil;
import com.tormeria.onlineoutpatient.core.utils.gateway.RouteEnum;
import com.tormeria.onlineoutpatient.core.utils.id.UUIDUtil;
import com.tormeria.onlineoutpatient.core.vo.AdmissionOrCancellationReqVo;
import com.tormeria.onlineoutpatient.core.vo.AdmissionOrCancellationResVo;
import com.tormeria.onlineoutpatient.core.vo.UnregisterPayMethodReqVo;
import com.tormeria.onlineoutpatient.core.vo.UnregisterPayMethodResVo;
import com.tormeria.onlineoutpatient.core.vo.hisreqandresvo.PreSettlementReqVo;
import com.tormeria.onlineoutpatient.core.vo.hisreqandresvo.PreSettlementResVo;
import com.tormeria.onlineoutpatient.core.vo.hisreqandresvo.RegisteredSaveResVo;
import com.tormeria.onlineoutpatient.core.vo.hisreqandresvo.RegistrationConfirmReqVo;
import com.tormeria.onlineoutpatient.core.vo.hisreqandresvo.RegistrationConfirmResVo;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import java.util.List;

/**
 * HIS 接口模板：挂号、结算、退号、报告经 GateWayCommonUtil 按机构与 RouteEnum 业务码转发到前置机；
 * 复诊挂号记录直接请求调用方给出的 hisUrl。
 */
@Slf4j
@Service
public class HisTemplateServiceImpl implements HisTemplateService {

    private static final String CHANNEL = "ONLINE_OUTPATIENT";
    private static final String CHANNEL_NAME = "在线门诊";
    /** 接诊/取消接诊只用于赣南医院订单 */
    private static final String GN_ORGAN_CODE = "GNYFY";
    /**
     * Both FrontResponse and GatewayResponse must carry this code to count as success; equals
     * makes a null code a failure.
     */
    private static final String SUCCESS = "1";

    /** 挂号、结算、退号、报告所用前置机的机构代码 */
    @Value("${outside.his-organ-code:HYT}")
    private String hisOrganCode;

    /**
     * The generic type is Object, so the class passed on each call decides how results are
     * converted.
     */
    @Autowired
    private GateWayCommonUtil<Object> gateWayCommonUtil;

    @Override
    public List<RegisteredRecordResVo> getRegisteredRecord(String idCard, String patientName, String deptName, String hisUrl,
                                                           String deptId, String doctorId, String cardNo, String appCode) {
        // A blank URL returns null without a request, the same value callers get for any other
        // failure.
        if (StringUtils.isBlank(hisUrl)) {
            return null;
        }
        JSONObject body = new JSONObject();
        body.put("idCard", idCard);
        body.put("patientName", patientName);
        body.put("deptName", deptName);
        body.put("deptId", deptId);
        body.put("doctorId", doctorId);
        body.put("cardNo", cardNo);
        FrontRequest<JSONObject> request = new FrontRequest<>();
        // Each call gets a new UUID so its request and response can be matched in the logs.
        request.setTransactionId(UUIDUtil.getUUID());
        // A non-blank appCode replaces the default CHANNEL value; the channel name stays fixed.
        request.setChannel(StringUtils.isBlank(appCode) ? CHANNEL : appCode);
        request.setChannelName(CHANNEL_NAME);
        request.setBody(body);
        // The route value is joined with a slash, so hisUrl should not itself end in one.
        String url = hisUrl + "/" + RouteEnum.GET_APPOINT_RECORD.getValue();
        try {
            log.info("查询HIS复诊记录url:{},入参:{}", url, JSON.toJSONString(request));
            String result = HttpKit.jsonPost(url, JSON.toJSONString(request));
            log.info("查询HIS复诊记录返回:{}", result);
            // The TypeReference keeps the generic list type, so body elements parse into
            // RegisteredRecordResVo rather than plain JSON objects.
            FrontResponse<List<RegisteredRecordResVo>> response = JSON.parseObject(result,
                    new TypeReference<FrontResponse<List<RegisteredRecordResVo>>>() {
                    });
            // An empty or unparsable reply gives a null response or throws into the catch below;
            // both paths return null.
            if (response == null || !SUCCESS.equals(response.getCode())) {
                return null;
            }
            return response.getBody();
        } catch (Exception e) {
            // Only the message is logged and null is returned, so callers cannot tell an exception
            // from an unsuccessful code.
            log.error("查询HIS复诊记录异常:{}", e.getMessage());
            return null;
        }
    }

    @Override
    public AdmissionOrCancellationResVo admissionOrCancellation(AdmissionOrCancellationReqVo reqVo) {
        // This route uses the fixed organ code, not the configured hisOrganCode.
        return requestHis(GN_ORGAN_CODE, RouteEnum.GET_ADMISSION, reqVo, AdmissionOrCancellationResVo.class);
    }

    @Override
    public PreSettlementResVo preSettlement(PreSettlementReqVo reqVo) {
        return requestHis(hisOrganCode, RouteEnum.PRE_SETTLEMENT, reqVo, PreSettlementResVo.class);
    }

    @Override
    public RegisteredSaveResVo registeredSave(PreSettlementReqVo reqVo) {
        // Takes the same request type as preSettlement but is sent on the CONFIRM_REGISTER route.
        return requestHis(hisOrganCode, RouteEnum.CONFIRM_REGISTER, reqVo, RegisteredSaveResVo.class);
    }

    @Override
    public RegistrationConfirmResVo registrationConfirmation(RegistrationConfirmReqVo reqVo) {
        return requestHis(hisOrganCode, RouteEnum.PAY_REGISTRATION, reqVo, RegistrationConfirmResVo.class);
    }

    @Override
    public UnregisterPayMethodResVo unregisterPayMethod(UnregisterPayMethodReqVo reqVo) {
        return requestHis(hisOrganCode, RouteEnum.RETURN_REGISTER, reqVo, UnregisterPayMethodResVo.class);
    }

    @Override
    public GetPayRecordDetailRes getReportAndDragList(GetPayRecordDetailReq req) {
        return requestHis(hisOrganCode, RouteEnum.GET_PAY_RECORDS, req, GetPayRecordDetailRes.class);
    }

    @Override
    public ReportRes getReportList(ReportReq req) {
        return requestHis(hisOrganCode, RouteEnum.REPORT_LISTS, req, ReportRes.class);
    }

    /** 经网关请求前置机，返回 body；网关或前置机失败时返回 null */
    private <R> R requestHis(String organCode, RouteEnum route, Object body, Class<R> clazz) {
        GatewayRequest<Object> gatewayRequest = new GatewayRequest<>();
        // Gateway calls always use CHANNEL, unlike getRegisteredRecord, where appCode may override
        // it.
        gatewayRequest.setChannel(CHANNEL);
        gatewayRequest.setChannelName(CHANNEL_NAME);
        gatewayRequest.setBody(body);
        String transactionId = UUIDUtil.getUUID();
        // clazz is passed to the gateway utility as well as used for the final conversion below.
        GatewayResponse<Object> response = gateWayCommonUtil.requestHis(transactionId, organCode, route.getValue(), gatewayRequest, clazz);
        // The log line carries organ, route and transaction id, so a failure can be traced to one
        // gateway call.
        log.info("HIS[{}-{}]流水{}返回:{}", organCode, route.getValue(), transactionId, JSON.toJSONString(response));
        // Any of the three failure conditions yields null, so callers must check the result before
        // using it.
        if (response == null || !SUCCESS.equals(response.getCode()) || response.getData() == null) {
            return null;
        }
        // Serializing data and parsing it back turns whatever type the gateway returned into
        // clazz, matching JSON fields by name.
        return JSON.parseObject(JSON.toJSONString(response.getData()), clazz);
    }
}
