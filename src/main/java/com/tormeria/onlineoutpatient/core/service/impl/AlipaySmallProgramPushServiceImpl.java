/*
 * Pushes Alipay mini-program subscribe messages for consultation events, but only when the order's
 * source equals the ZFB constant. Each public method picks a template code and a fixed remark,
 * looks up the admission, and hands them to push. push resolves the order and the patient, builds
 * the data map and the page link, and calls PushUtils. patientWaiteRemind alone takes the patient,
 * doctor and service type from the admission itself rather than from the caller. A missing record
 * or another order source ends in a log line, and the push result is only logged.
 */
package com.tormeria.onlineoutpatient.core.service.impl;

import com.alibaba.fastjson.JSON;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.onlineoutpatient.core.common.constants.SmallProgramPushConstants;
import com.tormeria.onlineoutpatient.core.dao.AdmissionMapper;
import com.tormeria.onlineoutpatient.core.dao.OrderMapper;
import com.tormeria.onlineoutpatient.core.dao.PatientMapper;
import com.tormeria.onlineoutpatient.core.model.AdmissionEntity;
import com.tormeria.onlineoutpatient.core.model.OrderEntity;
import com.tormeria.onlineoutpatient.core.model.PatientEntity;
import com.tormeria.onlineoutpatient.core.service.AlipaySmallProgramPushService;
import com.tormeria.onlineoutpatient.core.utils.DateUtils;
import com.tormeria.onlineoutpatient.core.utils.PushUtils;
import com.tormeria.push.pojo.miniapp.MiniappTmpMsgReqVO;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 支付宝小程序模板消息推送：仅推送支付宝小程序下的订单
 */
@Service
public class AlipaySmallProgramPushServiceImpl implements AlipaySmallProgramPushService {

    private static final Logger log = LoggerFactory.getLogger(AlipaySmallProgramPushServiceImpl.class);

    /** 支付宝小程序下单来源 */
    private static final String ZFB = "ZFB";
    /**
     * The admission id is appended to this path, so an admission "A1" links to
     * "pages/inquiry/detail?admId=A1".
     */
    private static final String PAGE = "pages/inquiry/detail?admId=";

    @Autowired
    private PushUtils pushUtils;
    @Autowired
    private AdmissionMapper admissionMapper;
    @Autowired
    private OrderMapper orderMapper;
    @Autowired
    private PatientMapper patientMapper;

    @Override
    public void onlineVisitsProgramCompletionPush(String doctorName, String patientId, String admId, Integer servType) {
        // findById may return null; push treats a null admission like a missing order and only
        // logs.
        push(admissionMapper.findById(admId), patientId, doctorName, servType, SmallProgramPushConstants.SERVER_FINISHED_NOTIFY, "本次问诊已结束");
    }

    @Override
    public void onlineVisitsProgramDoctorReceivePush(String patientId, String doctorName, String admId, Integer servType, String organId) {
        // This interface method takes patientId before doctorName; push is called with its own
        // fixed argument order.
        push(admissionMapper.findById(admId), patientId, doctorName, servType, SmallProgramPushConstants.DOCTOR_RECEIVED_REMIND, "医生已接诊，请进入问诊");
    }

    @Override
    public void onlineVisitsProgramRefundPush(String doctorName, String patientId, String admId, Integer servType) {
        push(admissionMapper.findById(admId), patientId, doctorName, servType, SmallProgramPushConstants.CONSULTATION_REFUND_SUCCESSFUL_NOTIFICATION, "退款成功，费用将原路退回");
    }

    @Override
    public void onlineVisitsTimeOutPush(String patientId, String doctorName, String admId, Integer servType) {
        push(admissionMapper.findById(admId), patientId, doctorName, servType, SmallProgramPushConstants.TIMEOUT_PROCESSING_NOTIFICATION, "医生超时未接诊，费用将原路退回");
    }

    @Override
    public void patientWaiteRemind(String orderId) {
        // The id is tried first as an admission id, then as an order id, so callers may pass
        // either.
        AdmissionEntity adm = admissionMapper.findById(orderId);
        if (adm == null) {
            adm = admissionMapper.queryAdmByOrderId(orderId);
        }
        if (adm == null) {
            log.info("支付宝候诊提醒未发送：{}无就诊记录", orderId);
            return;
        }
        // Patient, doctor and service type are read from the admission, since the caller supplies
        // only the id.
        push(adm, adm.getPatientId(), adm.getDoctorName(), adm.getServType(), SmallProgramPushConstants.TREATMENT_NOTIFY, "已到预约就诊时间，请进入候诊");
    }

    private void push(AdmissionEntity adm, String patientId, String doctorName, Integer servType, String template, String remark) {
        // A null admission short-circuits to a null order, so one log line covers both missing
        // cases.
        OrderEntity order = adm == null ? null : orderMapper.selectById(adm.getOrderId());
        if (order == null) {
            log.info("支付宝小程序推送{}未发送：就诊记录或订单不存在", template);
            return;
        }
        // ZFB.equals accepts a null source, so orders with no source are skipped here instead of
        // failing.
        if (!ZFB.equals(order.getSmallProgramSource())) {
            log.info("订单{}非支付宝小程序来源({})，不推送{}", order.getXId(), order.getSmallProgramSource(), template);
            return;
        }
        // The patient may be absent; it is used only to choose the recipient user id below.
        PatientEntity patient = patientMapper.selectById(patientId);
        Map<String, String> data = new HashMap<>();
        data.put("doctorName", doctorName);
        data.put("admId", adm.getXId());
        // The ternary keeps a missing service type as null; String.valueOf on a null Integer would
        // give the text "null".
        data.put("servType", servType == null ? null : String.valueOf(servType));
        data.put("remark", remark);
        // The time sent is the moment of the push, not the consultation time.
        data.put("time", DateUtils.dateToFullString(new Date()));
        MiniappTmpMsgReqVO req = new MiniappTmpMsgReqVO();
        req.setAppCode(order.getAppCode());
        // The patient's userId is used when the patient exists and the userId is non-empty;
        // otherwise the raw patientId is sent as the user id.
        req.setUserId(patient == null || StringUtils.isEmpty(patient.getUserId()) ? patientId : patient.getUserId());
        req.setTemplateCode(template);
        req.setPage(PAGE + adm.getXId());
        req.setData(data);
        // The response is only logged; a failed push neither throws nor reaches the caller.
        BaseResponse<String> response = pushUtils.pushAlipaySubscribeMessage(req);
        log.info("支付宝小程序推送{} 结果：{}", template, JSON.toJSONString(response));
    }
}
