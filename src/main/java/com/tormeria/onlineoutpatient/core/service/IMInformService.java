package com.tormeria.onlineoutpatient.core.service;

import com.tormeria.onlineoutpatient.core.model.AdmissionEntity;
import com.tormeria.onlineoutpatient.core.model.MedicalAdmissionRefEntity;

/**
 * 问诊 IM 系统消息：按就诊记录给患者、医生发送会话内通知和卡片
 */
public interface IMInformService {

    /** 预约成功通知 */
    void makeAnAppiontment(String admId);

    /** 到复诊时间，给患者发候诊报到卡片 */
    void waitingReportPushPatientCard(String admId);

    /** 患者已候诊，通知医生可以接诊 */
    void patientAdmissionSendImMessage(String admId);

    /** 医生超时未接诊，退款通知患者 */
    void expireRefund(String admId);

    /** 问诊超时结束 */
    void expiredFinish(String admId);

    /** 问诊结束前3分钟提醒 */
    void inquiryEndPre(String admId);

    /** 管理端退款通知患者 */
    void managerRefund(String admId);

    /** 过号超时未重新候诊，通知患者 */
    void passNumOutTimeToPat(String admId);

    /** 过号超时未重新候诊，通知医生 */
    void passNumOutTimeToDoc(AdmissionEntity admissionEntity);

    /** 问诊结束前10分钟提醒医生填写诊疗意见 */
    void tenMinutesBeforeEnd(String admId);

    /** 预申请失败通知医生 */
    void zkFastPreFailDoc(String admId, String remark);

    /** 医生接诊通知患者 */
    void receive(String admId);

    /** 续问医学导航 */
    void doctorImFurthering(String admId);

    /** 患者申请退款成功 */
    void applyRefundSuccess(String admId, String doctorId);

    /** 保供用药消息卡片 */
    void zkbgIMpush(MedicalAdmissionRefEntity medicalAdmissionRefEntity);

    /** 保供订单消息卡片 */
    void zkbgIMpushCard(String admId);

    /** 保供药品状态卡片 */
    void zkbgIMpushDrugCard(String admId, String drugStatus);

    /** 医生填写诊疗意见通知患者 */
    void addDoctorMedicalOpinion(String admId);

    /** 医生退款申诉通过 */
    void doctorRefundAppeal(String admId, String doctorId);

    /** 医生结束问诊通知患者 */
    void endDoctorAdmissionSendImMessage(String admId);
}
