/*
 * Sends system messages into a consultation's IM session by HTTP posts to the IM forwarding
 * service. Each public method loads an admission, or receives one, and picks the recipients, a
 * type code and a text. It then calls send, which calls post once for the patient side and once
 * for the doctor side as chosen. The doctor and patientName helpers turn missing data into empty
 * strings so message texts can still be built. A missing admission is logged and skipped, and post
 * failures are logged, not thrown. BUSINESS_CODE is package-visible so ImAccountServiceImpl
 * addresses the same sessions.
 */
package com.tormeria.onlineoutpatient.core.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.onlineoutpatient.core.dao.AdmissionMapper;
import com.tormeria.onlineoutpatient.core.dao.OrderMapper;
import com.tormeria.onlineoutpatient.core.dao.PatientMapper;
import com.tormeria.onlineoutpatient.core.model.AdmissionEntity;
import com.tormeria.onlineoutpatient.core.model.MedicalAdmissionRefEntity;
import com.tormeria.onlineoutpatient.core.model.OrderEntity;
import com.tormeria.onlineoutpatient.core.model.PatientEntity;
import com.tormeria.onlineoutpatient.core.service.IMInformService;
import com.tormeria.onlineoutpatient.core.utils.DateUtils;
import com.tormeria.onlineoutpatient.core.utils.HttpKit;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 问诊 IM 系统消息：经 IM 转发服务发到问诊会话（businessCode zxzx，会话id 为就诊记录id）
 */
@Service
public class IMInformServiceImpl implements IMInformService {

    private static final Logger log = LoggerFactory.getLogger(IMInformServiceImpl.class);

    static final String PATIENT_APP = "EHOS_PATIENT";
    static final String DOCTOR_APP = "EHOS_DOCTOR";
    /**
     * ImAccountServiceImpl reads this value too, so changing it affects both message sending and
     * account lookup.
     */
    static final String BUSINESS_CODE = "zxzx";

    /**
     * Defaults to an empty string when the property is absent.
     */
    @Value("${outside.im-url:}")
    private String imUrl;

    @Autowired
    private AdmissionMapper admissionMapper;
    @Autowired
    private OrderMapper orderMapper;
    @Autowired
    private PatientMapper patientMapper;

    @Override
    public void makeAnAppiontment(String admId) {
        AdmissionEntity adm = admissionMapper.findById(admId);
        // The order lookup is skipped when the admission is missing; send then logs and returns.
        OrderEntity order = adm == null ? null : orderMapper.selectById(adm.getOrderId());
        // String concatenation binds tighter than the ternary, so the whole date-plus-range text
        // is the else branch. With a start of 09:00 and an end of 09:30 it yields the formatted
        // date, a space and "09:00-09:30". A missing order or date gives an empty string.
        String time = order == null || order.getScheduleDate() == null ? "" : DateUtils.dateToSimpleString(order.getScheduleDate())
                + " " + order.getScheduleStartTime() + "-" + order.getScheduleEndTime();
        send(adm, true, true, "makeAnAppointment", "已成功预约" + doctor(adm) + "医生" + time + "的问诊，请按时候诊", null);
    }

    @Override
    public void waitingReportPushPatientCard(String admId) {
        // Only the patient receives this prompt.
        send(admissionMapper.findById(admId), true, false, "waitingReportCard", "已到预约就诊时间，请点击候诊报到", null);
    }

    @Override
    public void patientAdmissionSendImMessage(String admId) {
        AdmissionEntity adm = admissionMapper.findById(admId);
        // Only the doctor receives this message; patientName costs one extra patient lookup.
        send(adm, false, true, "patientWaiting", "患者" + patientName(adm) + "已在候诊，请及时接诊", null);
    }

    @Override
    public void expireRefund(String admId) {
        send(admissionMapper.findById(admId), true, true, "expireRefund", "医生超时未接诊，本次问诊已取消，费用将原路退回", null);
    }

    @Override
    public void expiredFinish(String admId) {
        send(admissionMapper.findById(admId), true, true, "expiredFinish", "问诊时间已到，本次问诊已结束", null);
    }

    @Override
    public void inquiryEndPre(String admId) {
        send(admissionMapper.findById(admId), true, true, "inquiryEndPre", "本次问诊将在3分钟后结束", null);
    }

    @Override
    public void managerRefund(String admId) {
        send(admissionMapper.findById(admId), true, true, "managerRefund", "平台已为本次问诊办理退款，费用将原路退回", null);
    }

    @Override
    public void passNumOutTimeToPat(String admId) {
        // Shares the type "passNumOutTime" with the doctor-side variant below but goes to the
        // patient only.
        send(admissionMapper.findById(admId), true, false, "passNumOutTime", "您已过号且超时未重新候诊，本次问诊已取消并退款", null);
    }

    @Override
    public void passNumOutTimeToDoc(AdmissionEntity admissionEntity) {
        // Takes an already loaded admission, so no lookup happens here; a null entity is logged by
        // send.
        send(admissionEntity, false, true, "passNumOutTime", "患者" + patientName(admissionEntity) + "过号后超时未重新候诊，本次问诊已取消", null);
    }

    @Override
    public void tenMinutesBeforeEnd(String admId) {
        send(admissionMapper.findById(admId), false, true, "tenMinutesBeforeEnd", "距问诊结束还有10分钟，请及时填写诊疗意见或复诊病历", null);
    }

    @Override
    public void zkFastPreFailDoc(String admId, String remark) {
        // defaultString keeps a null remark from appearing as "null"; the text then ends after the
        // colon.
        send(admissionMapper.findById(admId), false, true, "zkPreFail", "预申请单未成功：" + StringUtils.defaultString(remark), null);
    }

    @Override
    public void receive(String admId) {
        AdmissionEntity adm = admissionMapper.findById(admId);
        // The end-time clause is added only when the admission and its end time exist.
        String end = adm == null || adm.getEndTime() == null ? "" : "，问诊将于" + DateUtils.dateToFullString(adm.getEndTime()) + "结束";
        send(adm, true, true, "doctorReceive", doctor(adm) + "医生已接诊" + end, null);
    }

    @Override
    public void doctorImFurthering(String admId) {
        send(admissionMapper.findById(admId), true, false, "furthering", "问诊结束后如需继续咨询，可在问诊详情中发起续问", null);
    }

    @Override
    public void applyRefundSuccess(String admId, String doctorId) {
        AdmissionEntity adm = admissionMapper.findById(admId);
        // The given doctor id replaces the admission's id in memory only, so the doctor-side
        // message and the body's doctorId go to that doctor.
        if (adm != null && StringUtils.isNotEmpty(doctorId)) {
            adm.setDoctorId(doctorId);
        }
        send(adm, true, true, "applyRefundSuccess", "患者已申请退款，退款成功，本次问诊结束", null);
    }

    @Override
    public void zkbgIMpush(MedicalAdmissionRefEntity medicalAdmissionRefEntity) {
        JSONObject extra = new JSONObject();
        // The stored drugs string is parsed so the list is embedded as structured JSON inside
        // content.
        extra.put("drugs", JSON.parse(medicalAdmissionRefEntity.getDrugs()));
        send(admissionMapper.findById(medicalAdmissionRefEntity.getAdmissionId()), true, true, "zkbgDrugs", "用药清单", extra);
    }

    @Override
    public void zkbgIMpushCard(String admId) {
        AdmissionEntity adm = admissionMapper.findById(admId);
        send(adm, true, true, "zkbgCard", "患者" + patientName(adm) + "发起了保供开药申请，请医生审核", null);
    }

    @Override
    public void zkbgIMpushDrugCard(String admId, String drugStatus) {
        JSONObject extra = new JSONObject();
        extra.put("drugStatus", drugStatus);
        send(admissionMapper.findById(admId), true, false, "zkbgDrugCard", "您的保供药品订单" + drugStatus, extra);
    }

    @Override
    public void addDoctorMedicalOpinion(String admId) {
        send(admissionMapper.findById(admId), true, false, "medicalOpinion", "医生已填写诊疗意见，请在问诊详情中查看", null);
    }

    @Override
    public void doctorRefundAppeal(String admId, String doctorId) {
        AdmissionEntity adm = admissionMapper.findById(admId);
        if (adm != null && StringUtils.isNotEmpty(doctorId)) {
            adm.setDoctorId(doctorId);
        }
        send(adm, true, true, "refundAppeal", "退款申诉已通过，本次问诊费用将原路退回", null);
    }

    @Override
    public void endDoctorAdmissionSendImMessage(String admId) {
        AdmissionEntity adm = admissionMapper.findById(admId);
        send(adm, true, true, "doctorEnd", doctor(adm) + "医生已结束本次问诊", null);
    }

    private String doctor(AdmissionEntity adm) {
        // Returns an empty string instead of null so the message text never contains "null".
        return adm == null ? "" : StringUtils.defaultString(adm.getDoctorName());
    }

    private String patientName(AdmissionEntity adm) {
        // Looks up the patient record for each call; a missing admission or patient gives an empty
        // name.
        PatientEntity patient = adm == null ? null : patientMapper.selectById(adm.getPatientId());
        return patient == null ? "" : StringUtils.defaultString(patient.getPatientName());
    }

    /**
     * 向问诊会话发送一条系统消息，患者端按患者 userId、医生端按医生id 投递
     */
    private void send(AdmissionEntity adm, boolean toPatient, boolean toDoctor, String type, String text, JSONObject extra) {
        // All public methods pass through here, so a missing admission never reaches post.
        if (adm == null) {
            log.info("IM消息{}未发送：就诊记录不存在", type);
            return;
        }
        if (toPatient) {
            PatientEntity patient = patientMapper.selectById(adm.getPatientId());
            // A missing patient record falls back to the raw patient id as the recipient user id.
            post(adm, PATIENT_APP, patient == null ? adm.getPatientId() : patient.getUserId(), type, text, extra);
        }
        if (toDoctor) {
            // On the doctor side the doctor id serves as the recipient user id.
            post(adm, DOCTOR_APP, adm.getDoctorId(), type, text, extra);
        }
    }

    private void post(AdmissionEntity adm, String appCode, String userId, String type, String text, JSONObject extra) {
        JSONObject content = extra == null ? new JSONObject() : new JSONObject(extra);
        // type and text are written after the extra fields, so they win over keys of the same name
        // in extra.
        content.put("type", type);
        content.put("text", text);
        JSONObject body = new JSONObject();
        body.put("businessCode", BUSINESS_CODE);
        // appointmentId carries the admission id, which identifies the IM session.
        body.put("appointmentId", adm.getXId());
        body.put("orderId", adm.getOrderId());
        body.put("toAppCode", appCode);
        body.put("toUserId", userId);
        body.put("doctorId", adm.getDoctorId());
        body.put("msgType", "system");
        body.put("content", content);
        // Each recipient is posted separately, so a failed patient post does not stop the doctor
        // post.
        try {
            String result = HttpKit.jsonPost(imUrl + "/im/message/send", body.toJSONString());
            log.info("IM消息{}发送给{}:{} 结果：{}", type, appCode, userId, result);
        } catch (Exception e) {
            log.error("IM消息{}发送失败：{}", type, body.toJSONString(), e);
        }
    }
}
