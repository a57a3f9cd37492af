/*
 * Turns consultation events into WeChat mini-program subscribe messages sent through PushUtils.
 * Every public method starts from the shared field map built by data, adds event-specific fields,
 * and then either calls toPatient or calls send directly with a patient or doctor id. toPatient
 * reloads the admission and its order, skips orders whose mini-program source is ZFB, chooses the
 * app code and maps the patient to a user id. Lookups that miss mostly degrade to null fields or
 * raw ids. Only onlineVisitsSeekMedicalAdvicePush and onlineReferralPush throw AdmissionException,
 * and two methods log and return early.
 */
package com.tormeria.onlineoutpatient.core.service.impl;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.onlineoutpatient.core.common.constants.SmallProgramPushConstants;
import com.tormeria.onlineoutpatient.core.common.enums.AdmissionStatusEnum;
import com.tormeria.onlineoutpatient.core.dao.AdmissionMapper;
import com.tormeria.onlineoutpatient.core.dao.OrderMapper;
import com.tormeria.onlineoutpatient.core.dao.PatientMapper;
import com.tormeria.onlineoutpatient.core.exception.AdmissionException;
import com.tormeria.onlineoutpatient.core.model.AdmissionEntity;
import com.tormeria.onlineoutpatient.core.model.OrderEntity;
import com.tormeria.onlineoutpatient.core.model.PatientEntity;
import com.tormeria.onlineoutpatient.core.service.SmallProgramPushService;
import com.tormeria.onlineoutpatient.core.utils.DateUtils;
import com.tormeria.onlineoutpatient.core.utils.PushUtils;
import com.tormeria.onlineoutpatient.core.vo.InitiateVideoReqVo;
import com.tormeria.push.pojo.wechat.PushSubscribeMessageReqVO;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 微信小程序订阅消息推送：按就诊记录找到患者、医生和应用，经推送中心发送模板消息
 */
@Service
public class SmallProgramPushServiceImpl implements SmallProgramPushService {

    private static final Logger log = LoggerFactory.getLogger(SmallProgramPushServiceImpl.class);

    /** 健康蓝小程序的应用编码 */
    private static final String HEK = "HEK";
    /**
     * Compared with the order's mini-program source; a match makes toPatient return without
     * sending.
     */
    private static final String ZFB = "ZFB";
    /**
     * toPatient appends the admission id to this page; methods that call send directly use it
     * bare, with no id.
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
    public void onlineVisitsProgramDoctorReceivePush(String patientId, String doctorName, String admId, Integer servType, String organId) {
        toPatient(null, patientId, admId, SmallProgramPushConstants.DOCTOR_RECEIVED_REMIND, data(doctorName, admId, servType, "医生已接诊，请进入问诊"));
    }

    @Override
    public void onlineVisitsProgramDoctorReceivePushHEK(String patientId, String doctorName, String admId, Integer servType, String organId) {
        // Same template and text as the method above, but the HEK code overrides whatever app code
        // the admission's order carries.
        toPatient(HEK, patientId, admId, SmallProgramPushConstants.DOCTOR_RECEIVED_REMIND, data(doctorName, admId, servType, "医生已接诊，请进入问诊"));
    }

    @Override
    public void onlineWechatReceivePush(String orderId, String doctorId, String patientId, Integer orderStatus, String serviceType) {
        // This path bypasses toPatient, so there is no ZFB check; if the order is missing, both
        // the doctor name and the app code are sent as null.
        OrderEntity order = orderMapper.selectById(orderId);
        Map<String, String> data = data(order == null ? null : order.getDoctorName(), null, null, "问诊申请成功");
        data.put("orderId", orderId);
        // String.valueOf on a null Integer yields the text "null", not a null value.
        data.put("orderStatus", String.valueOf(orderStatus));
        data.put("serviceType", serviceType);
        send(order == null ? null : order.getAppCode(), userIdOf(patientId), SmallProgramPushConstants.APPLICATION_SUCCESS_NOTIFY, PAGE, data);
    }

    @Override
    public void onlineVisitsProgramRefundPush(String doctorName, String patientId, String admId, Integer servType) {
        toPatient(null, patientId, admId, SmallProgramPushConstants.CONSULTATION_REFUND_SUCCESSFUL_NOTIFICATION, data(doctorName, admId, servType, "退款成功，费用将原路退回"));
    }

    @Override
    public void onlineVisitsProgramRefundPushHEK(String doctorName, String patientId, String admId, Integer servType) {
        toPatient(HEK, patientId, admId, SmallProgramPushConstants.CONSULTATION_REFUND_SUCCESSFUL_NOTIFICATION, data(doctorName, admId, servType, "退款成功，费用将原路退回"));
    }

    @Override
    public void onlineVisitsProgramCompletionPush(String doctorName, String patientId, String admId, Integer servType) {
        toPatient(null, patientId, admId, SmallProgramPushConstants.SERVER_FINISHED_NOTIFY, data(doctorName, admId, servType, "本次问诊已结束"));
    }

    @Override
    public void onlineVisitsVideoRequestPush(InitiateVideoReqVo reqVo) {
        String admId = reqVo.getAdmId();
        // A missing admission is only logged, never thrown, so the caller cannot tell the push was
        // skipped.
        AdmissionEntity adm = admissionMapper.findById(admId);
        if (adm == null) {
            log.info("视频请求推送未发送：就诊记录{}不存在", admId);
            return;
        }
        Map<String, String> data = data(adm.getDoctorName(), admId, adm.getServType(), "医生向您发起了视频问诊，请及时接听");
        toPatient(null, adm.getPatientId(), admId, SmallProgramPushConstants.VIDEO_REQUEST_NOTIFY, data);
    }

    @Override
    public void onlineVisitsTimeOutPush(String patientId, String doctorName, String admId, Integer servType) {
        // The refund wording is fixed text; nothing here checks that a refund actually took place.
        toPatient(null, patientId, admId, SmallProgramPushConstants.TIMEOUT_PROCESSING_NOTIFICATION, data(doctorName, admId, servType, "医生超时未接诊，费用将原路退回"));
    }

    @Override
    public void onlineVisitsRefusalPush(String orderId, String doctorId, String patientId, Integer status, String prescriptionId) {
        OrderEntity order = orderMapper.selectById(orderId);
        // Recipient resolution matches onlineWechatReceivePush: no ZFB check, and the order's
        // fields fall back to null when it is missing.
        Map<String, String> data = data(order == null ? null : order.getDoctorName(), null, null, "处方审核未通过");
        data.put("orderId", orderId);
        data.put("status", String.valueOf(status));
        data.put("prescriptionId", prescriptionId);
        send(order == null ? null : order.getAppCode(), userIdOf(patientId), SmallProgramPushConstants.REFUSAL_TREATMENT_NOTIFY, PAGE, data);
    }

    @Override
    public void onlineVisitsSeekMedicalAdvicePush(String orderId, String doctorId, String patientId) throws AdmissionException {
        // Unlike the sibling order-based methods, a missing order stops the push with an
        // AdmissionException.
        OrderEntity order = orderMapper.selectById(orderId);
        if (order == null) {
            throw new AdmissionException("订单不存在");
        }
        Map<String, String> data = data(order.getDoctorName(), null, order.getServType(), "复诊续方审方已通过，请及时购药");
        data.put("orderId", orderId);
        send(order.getAppCode(), userIdOf(patientId), SmallProgramPushConstants.VISIT_REMINDER, PAGE, data);
    }

    @Override
    public void onlineReferralPush(String referId, Integer referType) throws AdmissionException {
        // The referral id is looked up as an admission id; the message goes to that admission's
        // patient.
        AdmissionEntity adm = admissionMapper.findById(referId);
        if (adm == null) {
            throw new AdmissionException("转诊记录不存在");
        }
        String[] texts = {"您有一条转诊待接收", "转诊已完成", "转诊已退回"};
        // referType selects the text by index, e.g. 1 gives "转诊已完成"; null, -1 or 3 fall back to
        // "转诊状态变更".
        String text = referType != null && referType >= 0 && referType < texts.length ? texts[referType] : "转诊状态变更";
        Map<String, String> data = data(adm.getDoctorName(), adm.getXId(), adm.getServType(), text);
        // A null referType is stored as the string "null".
        data.put("referType", String.valueOf(referType));
        toPatient(null, adm.getPatientId(), adm.getXId(), SmallProgramPushConstants.REFERRAL_NOTIFY, data);
    }

    @Override
    public void doctorCloseSchedule(String doctorId, String remindPatientEnum) {
        // With setEntity, MyBatis-Plus turns the probe's non-null fields into equality conditions,
        // so this matches this doctor's admissions that are still waiting to be seen.
        QueryWrapper<AdmissionEntity> wrapper = new QueryWrapper<>();
        AdmissionEntity probe = new AdmissionEntity();
        probe.setDoctorId(doctorId);
        probe.setStatus(AdmissionStatusEnum.WAIT_ADMISSION.getValue());
        wrapper.setEntity(probe);
        List<AdmissionEntity> waiting = admissionMapper.selectList(wrapper);
        // Each waiting admission gets its own push, and toPatient reloads that admission and its
        // order, so queries grow with the list; an empty list sends nothing.
        for (AdmissionEntity adm : waiting) {
            Map<String, String> data = data(adm.getDoctorName(), adm.getXId(), adm.getServType(), "医生已停诊，请改约其他时间");
            data.put("remindType", remindPatientEnum);
            toPatient(null, adm.getPatientId(), adm.getXId(), SmallProgramPushConstants.DOCTOR_CLOSE_SCHEDULE, data);
        }
    }

    @Override
    public void patientWaiteRemind(String orderId) {
        // The id may be either an admission id or an order id; see admissionByIdOrOrder.
        AdmissionEntity adm = admissionByIdOrOrder(orderId);
        if (adm == null) {
            log.info("候诊提醒未发送：{}无就诊记录", orderId);
            return;
        }
        toPatient(null, adm.getPatientId(), adm.getXId(), SmallProgramPushConstants.TREATMENT_NOTIFY,
                data(adm.getDoctorName(), adm.getXId(), adm.getServType(), "已到预约就诊时间，请进入候诊"));
    }

    @Override
    public void passNumber(String doctorId, String patientId) {
        // No order is known here, so the app code is null and the data carries no doctor name.
        Map<String, String> data = data(null, null, null, "医生已叫号，请尽快进入问诊");
        data.put("doctorId", doctorId);
        send(null, userIdOf(patientId), SmallProgramPushConstants.PASS_NUMBER, PAGE, data);
    }

    @Override
    public void referralForManager(String orderId, String doctorId) {
        OrderEntity order = orderMapper.selectById(orderId);
        Map<String, String> data = data(order == null ? null : order.getDoctorName(), null, null, "有一条转诊待接收");
        data.put("orderId", orderId);
        // The doctor id is sent as the user id as is, without the userIdOf mapping used for
        // patients.
        send(order == null ? null : order.getAppCode(), doctorId, SmallProgramPushConstants.REFERRAL_MANAGER, PAGE, data);
    }

    @Override
    public void zkImVideoPush(String docId) {
        // docId goes straight into the user id, with null app code and empty doctor and admission
        // fields.
        send(null, docId, SmallProgramPushConstants.VIDEO_REQUEST_NOTIFY, PAGE, data(null, null, null, "患者发起了视频问诊，请及时处理"));
    }

    /** 参数为就诊记录id（保供退单）；找不到就诊记录时按医生id 推送 */
    @Override
    public void zkDoctorRefund(String docId) {
        AdmissionEntity adm = admissionMapper.findById(docId);
        // If the admission is found, the message goes to its doctor; otherwise the argument itself
        // is treated as a doctor id.
        String doctorId = adm == null ? docId : adm.getDoctorId();
        Map<String, String> data = data(adm == null ? null : adm.getDoctorName(), adm == null ? null : adm.getXId(), null, "患者订单已退单");
        send(null, doctorId, SmallProgramPushConstants.ORDER_CANCEL_NOTIFY, PAGE, data);
    }

    /** 参数为订单id（延迟任务类型8）；找不到订单时按医生id 推送 */
    @Override
    public void OverdueFollowUp(String docId) {
        OrderEntity order = orderMapper.selectById(docId);
        // Same fallback as zkDoctorRefund, but driven by an order: the order's doctor, or the raw
        // argument when the order is missing.
        String doctorId = order == null ? docId : order.getDoctorId();
        Map<String, String> data = data(order == null ? null : order.getDoctorName(), null, null, "您有未跟进的订单，请及时处理");
        data.put("orderId", order == null ? null : order.getXId());
        send(order == null ? null : order.getAppCode(), doctorId, SmallProgramPushConstants.TIMEOUT_PROCESSING_NOTIFICATION, PAGE, data);
    }

    /**
     * Every key is always present, possibly with a null value, and time is the moment the message
     * is built, formatted by DateUtils.
     */
    private Map<String, String> data(String doctorName, String admId, Integer servType, String remark) {
        Map<String, String> data = new HashMap<>();
        data.put("doctorName", doctorName);
        data.put("admId", admId);
        data.put("servType", servType == null ? null : String.valueOf(servType));
        data.put("remark", remark);
        data.put("time", DateUtils.dateToFullString(new Date()));
        return data;
    }

    private AdmissionEntity admissionByIdOrOrder(String id) {
        AdmissionEntity adm = admissionMapper.findById(id);
        // Tries the id as an admission id first and only then as an order id, so an id that
        // matches an admission never reaches the order lookup.
        return adm != null ? adm : admissionMapper.queryAdmByOrderId(id);
    }

    private String userIdOf(String patientId) {
        PatientEntity patient = patientMapper.selectById(patientId);
        // Falls back to the raw patient id when the patient row is missing or its userId is null
        // or empty, e.g. patient "P1" with userId "" is sent as "P1".
        return patient == null || StringUtils.isEmpty(patient.getUserId()) ? patientId : patient.getUserId();
    }

    /** 推给患者：应用编码取自就诊记录的订单（appCode 不为空时优先），支付宝小程序下的订单不走微信 */
    private void toPatient(String appCode, String patientId, String admId, String template, Map<String, String> data) {
        AdmissionEntity adm = admissionMapper.findById(admId);
        // If the admission is missing, the order is null too, so the ZFB check is skipped and the
        // app code stays as passed, possibly null.
        OrderEntity order = adm == null ? null : orderMapper.selectById(adm.getOrderId());
        if (order != null && ZFB.equals(order.getSmallProgramSource())) {
            log.info("订单{}来自支付宝小程序，不推送微信{}", order.getXId(), template);
            return;
        }
        if (appCode == null && order != null) {
            appCode = order.getAppCode();
        }
        // A null admission id becomes "", giving the bare page path.
        send(appCode, userIdOf(patientId), template, PAGE + StringUtils.defaultString(admId), data);
    }

    private void send(String appCode, String userId, String template, String page, Map<String, String> data) {
        PushSubscribeMessageReqVO req = new PushSubscribeMessageReqVO();
        req.setAppCode(appCode);
        req.setUserId(userId);
        req.setTemplateCode(template);
        req.setPage(page);
        req.setData(data);
        // The response is only logged, never checked, and an exception from pushUtils reaches the
        // public caller.
        BaseResponse<String> response = pushUtils.pushSubscribeMessage(req);
        log.info("小程序推送{} 用户{} 结果：{}", template, userId, JSON.toJSONString(response));
    }
}
