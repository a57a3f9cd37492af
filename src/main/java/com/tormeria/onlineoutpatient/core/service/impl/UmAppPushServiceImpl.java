/*
 * Sends Umeng app notifications about a consultation to its patient or doctor. Most methods go
 * through pushByAdmission, which loads the admission and its order for the app code and picks the
 * recipient id by user type. doctorOnlineVisitsApplicationSuccessfulAppPush instead calls push
 * directly with the caller's app code. push looks up the youmengPush configuration per platform
 * and sends only where that configuration has an app key. It uses the user type as the alias type
 * and the user id as the alias, and logs failures without throwing.
 */
package com.tormeria.onlineoutpatient.core.service.impl;

import com.alibaba.fastjson.JSON;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.onlineoutpatient.core.dao.AdmissionMapper;
import com.tormeria.onlineoutpatient.core.dao.OrderMapper;
import com.tormeria.onlineoutpatient.core.dao.PatientMapper;
import com.tormeria.onlineoutpatient.core.model.AdmissionEntity;
import com.tormeria.onlineoutpatient.core.model.OrderEntity;
import com.tormeria.onlineoutpatient.core.model.PatientEntity;
import com.tormeria.onlineoutpatient.core.service.UmAppPushService;
import com.tormeria.onlineoutpatient.core.utils.PushUtils;
import com.tormeria.onlineoutpatient.core.vo.PushConfigurationDetailVO;
import com.tormeria.onlineoutpatient.core.vo.UmPushMsgAndroidReqVO;
import com.tormeria.onlineoutpatient.core.vo.UmPushMsgIOSReqVo;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 友盟 APP 推送：按应用、用户类型取友盟配置，以用户id 为别名推送到安卓和 iOS
 */
@Service
public class UmAppPushServiceImpl implements UmAppPushService {

    private static final Logger log = LoggerFactory.getLogger(UmAppPushServiceImpl.class);

    /**
     * These values serve as the configuration user type, the Umeng alias type and the extra
     * "userType" field at once.
     */
    private static final String PATIENT = "patient";
    private static final String DOCTOR = "doctor";

    @Autowired
    private PushUtils pushUtils;
    @Autowired
    private AdmissionMapper admissionMapper;
    @Autowired
    private OrderMapper orderMapper;
    @Autowired
    private PatientMapper patientMapper;

    @Override
    public void patientWaiteRemindAppPush(String admId) {
        pushByAdmission(admId, PATIENT, "候诊提醒", "已到预约就诊时间，请进入候诊");
    }

    @Override
    public void doctorOnlineVisitsApplicationSuccessfulAppPush(String patientId, String doctorId, String hospitalId, String admId, String appCode) {
        PatientEntity patient = patientMapper.selectById(patientId);
        // A missing patient row or a null name leaves an empty name in the text.
        String name = patient == null ? "" : StringUtils.defaultString(patient.getPatientName());
        push(appCode, DOCTOR, doctorId, admId, "新的问诊申请", "患者" + name + "的问诊申请已成功，请及时接诊");
    }

    @Override
    public void inquiryEndPreAppPush(String admId) {
        // Patient and doctor are pushed in two separate calls, each repeating the admission and
        // order lookups.
        pushByAdmission(admId, PATIENT, "问诊即将结束", "本次问诊将在3分钟后结束");
        pushByAdmission(admId, DOCTOR, "问诊即将结束", "本次问诊将在3分钟后结束");
    }

    @Override
    public void noMedicalOpinionFollowUpCaseAppPush(String admId) {
        pushByAdmission(admId, DOCTOR, "问诊即将结束", "距问诊结束还有10分钟，请及时填写诊疗意见或复诊病历");
    }

    @Override
    public void onlineCompletionAppPush(String admId) {
        pushByAdmission(admId, PATIENT, "问诊已结束", "问诊时间已到，本次问诊已结束");
    }

    @Override
    public void patientDoctorOvertimeAppPush(String admId) {
        pushByAdmission(admId, PATIENT, "医生接诊超时", "医生超时未接诊，本次问诊已取消，费用将原路退回");
    }

    @Override
    public void patientDoctorReceiveAppPush(String admId) {
        pushByAdmission(admId, PATIENT, "医生已接诊", "医生已接诊，请进入问诊");
    }

    private void pushByAdmission(String admId, String userType, String title, String text) {
        AdmissionEntity adm = admissionMapper.findById(admId);
        OrderEntity order = adm == null ? null : orderMapper.selectById(adm.getOrderId());
        // Both a missing admission and a missing order stop here; past this point adm is non-null,
        // because a found order implies a found admission.
        if (order == null) {
            log.info("APP推送[{}]未发送：就诊记录{}或订单不存在", title, admId);
            return;
        }
        // Doctors are addressed by the admission's doctor id; patients are mapped to their user
        // id, or to the raw patient id when the patient row is missing.
        String userId = adm.getDoctorId();
        if (PATIENT.equals(userType)) {
            PatientEntity patient = patientMapper.selectById(adm.getPatientId());
            userId = patient == null ? adm.getPatientId() : patient.getUserId();
        }
        push(order.getAppCode(), userType, userId, admId, title, text);
    }

    private void push(String appCode, String userType, String userId, String admId, String title, String text) {
        // The same extra map is attached to both the Android and iOS requests.
        Map<String, String> extra = new HashMap<>();
        extra.put("admId", admId);
        extra.put("userType", userType);
        try {
            // Android and iOS share one try block, so an exception on the Android side also skips
            // the iOS push.
            PushConfigurationDetailVO android = pushUtils.getPushConfig(appCode, "youmengPush", userType, "android");
            if (android != null && StringUtils.isNotEmpty(android.getAppKey())) {
                UmPushMsgAndroidReqVO req = new UmPushMsgAndroidReqVO();
                req.setAppKey(android.getAppKey());
                req.setAppMasterSecret(android.getAppMasterSecret());
                req.setAliasType(userType);
                req.setAlias(userId);
                req.setTitle(title);
                req.setText(text);
                req.setExtra(extra);
                BaseResponse<String> response = pushUtils.pushAndroidMessage(req);
                log.info("友盟安卓推送[{}] {} 结果：{}", title, userId, JSON.toJSONString(response));
            }
            PushConfigurationDetailVO ios = pushUtils.getPushConfig(appCode, "youmengPush", userType, "ios");
            if (ios != null && StringUtils.isNotEmpty(ios.getAppKey())) {
                UmPushMsgIOSReqVo req = new UmPushMsgIOSReqVo();
                req.setAppKey(ios.getAppKey());
                req.setAppMasterSecret(ios.getAppMasterSecret());
                req.setAliasType(userType);
                req.setAlias(userId);
                req.setTitle(title);
                req.setText(text);
                req.setExtra(extra);
                BaseResponse<String> response = pushUtils.pushIOSMessage(req);
                log.info("友盟iOS推送[{}] {} 结果：{}", title, userId, JSON.toJSONString(response));
            }
        } catch (Exception e) {
            // The exception is passed as the last argument, so SLF4J logs its stack trace.
            log.error("友盟推送[{}]失败 应用{} 用户{}", title, appCode, userId, e);
        }
    }
}
