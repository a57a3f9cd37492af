/*
 * Asks an external IM service to open a doctor–patient chat session for a paid order and its
 * admission, and returns the service's reply as a BaseResponse. It also sends the
 * waiting-admission notices: the IM card and message, the doctor SMS, the doctor app push and the
 * PC new-order notice. createImSession never throws; a blank reply or any exception becomes an
 * error response. asyncTask hands each notice to run, so a failing channel is logged and the
 * following channels are still tried in the order written.
 */
package com.tormeria.onlineoutpatient.core.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.onlineoutpatient.core.dao.PatientMapper;
import com.tormeria.onlineoutpatient.core.model.AdmissionEntity;
import com.tormeria.onlineoutpatient.core.model.OrderEntity;
import com.tormeria.onlineoutpatient.core.model.PatientEntity;
import com.tormeria.onlineoutpatient.core.service.AliSmsPushService;
import com.tormeria.onlineoutpatient.core.service.GoEasyPushService;
import com.tormeria.onlineoutpatient.core.service.IMInformService;
import com.tormeria.onlineoutpatient.core.service.PayAsyncService;
import com.tormeria.onlineoutpatient.core.service.UmAppPushService;
import com.tormeria.onlineoutpatient.core.utils.HttpKit;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

/** 建立医患 IM 会话；待接诊后异步通知患者与医生（IM、短信、医生 APP、PC 端） */
@Slf4j
@Service
public class PayAsyncServiceImpl implements PayAsyncService {

    /**
     * Base address of the IM service; "/im/session/create" is appended directly, so a trailing
     * slash here would yield a double slash in the URL.
     */
    @Value("${outside.im-url}")
    private String imUrl;

    @Autowired
    private PatientMapper patientMapper;
    @Lazy
    @Autowired
    private IMInformService imInformService;
    @Lazy
    @Autowired
    private AliSmsPushService aliSmsPushService;
    @Lazy
    @Autowired
    private UmAppPushService umAppPushService;
    @Lazy
    @Autowired
    private GoEasyPushService goEasyPushService;

    @Override
    public BaseResponse<String> createImSession(OrderEntity orderEntity, AdmissionEntity admissionEntity) {
        // A missing patient row is tolerated: patientUserId and patientName are then sent as null
        // instead of aborting the session request.
        PatientEntity patient = patientMapper.findOneByPatientId(orderEntity.getPatientId());
        JSONObject body = new JSONObject();
        body.put("appointmentId", admissionEntity.getXId());
        // Constant business code sent with every session request.
        body.put("businessCode", "zxzx");
        body.put("orderId", orderEntity.getXId());
        body.put("appCode", orderEntity.getAppCode());
        body.put("organId", orderEntity.getHospitalId());
        body.put("doctorId", orderEntity.getDoctorId());
        body.put("doctorName", orderEntity.getDoctorName());
        body.put("patientId", orderEntity.getPatientId());
        body.put("patientUserId", patient == null ? null : patient.getUserId());
        body.put("patientName", patient == null ? null : patient.getPatientName());
        body.put("servType", admissionEntity.getServType());
        String url = imUrl + "/im/session/create";
        try {
            log.info("创建IM会话入参:{}", body.toJSONString());
            String result = HttpKit.jsonPost(url, body.toJSONString());
            log.info("创建IM会话返回:{}", result);
            // A blank reply maps to null and then to the "IM服务无返回" error; otherwise the
            // TypeReference keeps the generic String payload type, and a reply that is not valid
            // JSON throws into the catch below.
            BaseResponse<String> response = StringUtils.isBlank(result) ? null
                    : JSON.parseObject(result, new TypeReference<BaseResponse<String>>() {
            });
            return response == null ? BaseResponse.<String>error("IM服务无返回") : response;
        } catch (Exception e) {
            // Only the exception message is logged, not the stack trace, and the caller sees a
            // generic error response.
            log.error("创建IM会话异常:{}", e.getMessage());
            return BaseResponse.error("创建IM会话异常");
        }
    }

    @Async
    @Override
    public void asyncTask(OrderEntity orderEntity, AdmissionEntity admissionEntity) {
        // The admission id is read once and captured by every lambda below.
        String admId = admissionEntity.getXId();
        run("IM患者候诊卡片", () -> imInformService.waitingReportPushPatientCard(admId));
        run("IM患者就诊消息", () -> imInformService.patientAdmissionSendImMessage(admId));
        run("医生短信", () -> aliSmsPushService.onlineVisitsApplicationSuccessfulAliSmsPush(orderEntity.getDoctorId(),
                orderEntity.getPatientId(), admId));
        // Argument order differs from the SMS call above: this push takes patientId first, then
        // doctorId, hospitalId, admId and appCode.
        run("医生APP推送", () -> umAppPushService.doctorOnlineVisitsApplicationSuccessfulAppPush(orderEntity.getPatientId(),
                orderEntity.getDoctorId(), orderEntity.getHospitalId(), admId, orderEntity.getAppCode()));
        run("PC端新单通知", () -> goEasyPushService.newOrderToReceive(admId));
    }

    /** 单项通知失败只记日志，不影响其余通知 */
    private void run(String name, Runnable task) {
        try {
            // Runnable cannot throw checked exceptions, so this catch handles runtime failures;
            // Errors still propagate and stop the remaining notices.
            task.run();
        } catch (Exception e) {
            log.error("就诊通知[{}]失败:{}", name, e.getMessage());
        }
    }
}
