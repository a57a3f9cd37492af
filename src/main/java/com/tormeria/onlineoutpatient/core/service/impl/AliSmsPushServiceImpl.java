/*
 * Sends the doctor an SMS when an inquiry application succeeds. The admission leads to its order,
 * and the order's app code selects the doctor SMS template from the push configuration. A JSON
 * request is then posted to the SMS service with the template code and, as template parameters,
 * the patient name, doctor name and admission id. A missing record or template ends the call with
 * a log line, and any exception is logged and swallowed.
 */
package com.tormeria.onlineoutpatient.core.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.tormeria.onlineoutpatient.core.dao.AdmissionMapper;
import com.tormeria.onlineoutpatient.core.dao.OrderMapper;
import com.tormeria.onlineoutpatient.core.dao.PatientMapper;
import com.tormeria.onlineoutpatient.core.model.AdmissionEntity;
import com.tormeria.onlineoutpatient.core.model.OrderEntity;
import com.tormeria.onlineoutpatient.core.model.PatientEntity;
import com.tormeria.onlineoutpatient.core.service.AliSmsPushService;
import com.tormeria.onlineoutpatient.core.utils.HttpKit;
import com.tormeria.onlineoutpatient.core.utils.PushUtils;
import com.tormeria.onlineoutpatient.core.vo.PushConfigurationDetailVO;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 阿里云短信推送：模板编码取自应用的短信推送配置，经短信服务发送
 */
@Service
public class AliSmsPushServiceImpl implements AliSmsPushService {

    private static final Logger log = LoggerFactory.getLogger(AliSmsPushServiceImpl.class);

    /**
     * Defaults to empty when outside.sms-url is not set, so the bean can still be created.
     */
    @Value("${outside.sms-url:}")
    private String smsUrl;

    @Autowired
    private PushUtils pushUtils;
    @Autowired
    private AdmissionMapper admissionMapper;
    @Autowired
    private OrderMapper orderMapper;
    @Autowired
    private PatientMapper patientMapper;

    @Override
    public void onlineVisitsApplicationSuccessfulAliSmsPush(String doctorId, String patientId, String admId) {
        AdmissionEntity adm = admissionMapper.findById(admId);
        // The order is looked up only when the admission exists; if either is missing, the call
        // ends.
        OrderEntity order = adm == null ? null : orderMapper.selectById(adm.getOrderId());
        if (order == null) {
            log.info("问诊申请成功短信未发送：就诊记录{}或订单不存在", admId);
            return;
        }
        try {
            // Reads the app's SMS configuration for the doctor side; a missing config or an empty
            // doctor template code means the app does not text doctors.
            PushConfigurationDetailVO config = pushUtils.getPushConfig(order.getAppCode(), "sms", "doctor", "sms");
            if (config == null || StringUtils.isEmpty(config.getDoctorCode())) {
                log.info("应用{}未配置医生短信模板，不发送", order.getAppCode());
                return;
            }
            PatientEntity patient = patientMapper.selectById(patientId);
            JSONObject param = new JSONObject();
            // A missing patient becomes an empty name instead of stopping the send.
            param.put("patientName", patient == null ? "" : patient.getPatientName());
            param.put("doctorName", order.getDoctorName());
            param.put("admId", admId);
            JSONObject body = new JSONObject();
            body.put("appCode", order.getAppCode());
            body.put("userType", "doctor");
            body.put("userId", doctorId);
            body.put("templateCode", config.getDoctorCode());
            // templateParam is sent as a JSON string nested inside the body, not as a nested
            // object.
            body.put("templateParam", param.toJSONString());
            String result = HttpKit.jsonPost(smsUrl, body.toJSONString());
            log.info("问诊申请成功短信 医生{} 结果：{}", doctorId, result);
        } catch (Exception e) {
            log.error("问诊申请成功短信发送失败 医生{} 就诊{}", doctorId, admId, e);
        }
    }
}
