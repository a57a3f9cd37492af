/*
 * Publishes a "newOrderToReceive" notice on a GoEasy channel named by the admission's doctor id,
 * so that doctor's client learns of a new consultation. It loads the admission and its patient and
 * builds a content object. That object is serialized into the body next to the configured app key
 * and posted. A missing admission stops early, and a failed post is only logged.
 */
package com.tormeria.onlineoutpatient.core.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.tormeria.onlineoutpatient.core.dao.AdmissionMapper;
import com.tormeria.onlineoutpatient.core.dao.PatientMapper;
import com.tormeria.onlineoutpatient.core.model.AdmissionEntity;
import com.tormeria.onlineoutpatient.core.model.PatientEntity;
import com.tormeria.onlineoutpatient.core.service.GoEasyPushService;
import com.tormeria.onlineoutpatient.core.utils.HttpKit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * GoEasy 推送：按医生id 频道向医生 PC 端发布新问诊消息
 */
@Service
public class GoEasyPushServiceImpl implements GoEasyPushService {

    private static final Logger log = LoggerFactory.getLogger(GoEasyPushServiceImpl.class);

    /**
     * Both settings default to an empty string when the property is absent.
     */
    @Value("${outside.goeasy-url:}")
    private String goEasyUrl;
    @Value("${outside.goeasy-appkey:}")
    private String goEasyAppKey;

    @Autowired
    private AdmissionMapper admissionMapper;
    @Autowired
    private PatientMapper patientMapper;

    @Override
    public void newOrderToReceive(String admId) {
        AdmissionEntity adm = admissionMapper.findById(admId);
        if (adm == null) {
            log.info("GoEasy推送未发送：就诊记录{}不存在", admId);
            return;
        }
        // A missing patient still lets the notice go out, with a null patientName.
        PatientEntity patient = patientMapper.selectById(adm.getPatientId());
        JSONObject content = new JSONObject();
        content.put("type", "newOrderToReceive");
        content.put("admId", adm.getXId());
        content.put("orderId", adm.getOrderId());
        content.put("servType", adm.getServType());
        content.put("patientName", patient == null ? null : patient.getPatientName());
        JSONObject body = new JSONObject();
        body.put("appkey", goEasyAppKey);
        // The channel is the doctor id, so only subscribers to that doctor's channel receive the
        // message.
        body.put("channel", adm.getDoctorId());
        // content is stored as a JSON string, not a nested object, so receivers must parse it a
        // second time.
        body.put("content", content.toJSONString());
        // Any exception is caught and logged, so callers never see a delivery failure.
        try {
            String result = HttpKit.jsonPost(goEasyUrl, body.toJSONString());
            log.info("GoEasy推送医生{}新问诊{}结果：{}", adm.getDoctorId(), admId, result);
        } catch (Exception e) {
            log.error("GoEasy推送失败：{}", body.toJSONString(), e);
        }
    }
}
