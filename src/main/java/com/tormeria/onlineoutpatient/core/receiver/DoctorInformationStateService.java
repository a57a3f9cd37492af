/*
 * Builds one state entry per doctor from consultations that are waiting or in progress, then POSTs
 * the entries as JSON to the configured Ali medical url. Each doctor starts ONLINE with zero
 * waiting. An in-consultation row turns the doctor BUSY, and each waiting row adds one to the
 * count. The push is best effort: a failure is logged, and the doctor count is still returned.
 */
package com.tormeria.onlineoutpatient.core.receiver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.tormeria.onlineoutpatient.core.common.enums.AdmissionStatusEnum;
import com.tormeria.onlineoutpatient.core.dao.AdmissionMapper;
import com.tormeria.onlineoutpatient.core.model.AdmissionEntity;
import com.tormeria.onlineoutpatient.core.utils.HttpKit;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 医生状态信息同步到支付宝医疗：有问诊中记录的医生为忙碌，只有待接诊记录的为在线
 */
@Component
public class DoctorInformationStateService {

    private static final Logger log = LoggerFactory.getLogger(DoctorInformationStateService.class);

    @Value("${outside.ali-medical-url:}")
    private String aliMedicalUrl;

    @Autowired
    private AdmissionMapper admissionMapper;

    /**
     * 推送当前有待接诊或问诊中记录的医生状态，返回推送的医生数
     */
    public int pushDoctorStates() {
        QueryWrapper<AdmissionEntity> wrapper = new QueryWrapper<>();
        wrapper.in("status", AdmissionStatusEnum.TO_BE_RECEIVED.getValue(), AdmissionStatusEnum.IN_CONSULTATION.getValue());
        // LinkedHashMap keeps the doctors in the order in which their first row was returned.
        Map<String, JSONObject> states = new LinkedHashMap<>();
        for (AdmissionEntity adm : admissionMapper.selectList(wrapper)) {
            JSONObject state = states.computeIfAbsent(adm.getDoctorId(), id -> {
                JSONObject s = new JSONObject();
                s.put("doctorId", id);
                // organId comes from the doctor's first row only; later rows with another organ do
                // not change it.
                s.put("organId", adm.getOrganId());
                s.put("state", "ONLINE");
                s.put("waiting", 0);
                return s;
            });
            // Calling equals on the enum value tolerates a null status, which falls through and
            // counts as waiting. Example: rows for A of waiting, in consultation and waiting give
            // A the state BUSY with waiting 2.
            if (AdmissionStatusEnum.IN_CONSULTATION.getValue().equals(adm.getStatus())) {
                state.put("state", "BUSY");
            } else {
                state.put("waiting", state.getIntValue("waiting") + 1);
            }
        }
        // No matching rows means no request is sent at all.
        if (states.isEmpty()) {
            return 0;
        }
        JSONObject body = new JSONObject();
        body.put("time", new Date());
        body.put("doctors", new JSONArray(new ArrayList<>(states.values())));
        try {
            String result = HttpKit.jsonPost(aliMedicalUrl + "/doctor/state", body.toJSONString());
            log.info("医生状态信息同步{}位医生，结果：{}", states.size(), result);
        } catch (Exception e) {
            log.error("医生状态信息同步失败", e);
        }
        // Returned even when the post failed, so it counts the doctors found, not the doctors
        // delivered.
        return states.size();
    }
}
