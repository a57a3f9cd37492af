package com.tormeria.onlineoutpatient.core.service;

import com.tormeria.onlineoutpatient.core.exception.AdmissionException;
import com.tormeria.onlineoutpatient.core.vo.InitiateVideoReqVo;

/**
 * Every push method returns void, so callers get no delivery result back. Only
 * onlineVisitsSeekMedicalAdvicePush and onlineReferralPush declare AdmissionException, and callers
 * of those two must catch or declare it. The status, type and flag parameters are plain Integer or
 * String values, so the compiler does not limit them to the codes named in each method's comment.
 * For example, onlineReferralPush accepts any Integer as referType, not just 0, 1 or 2.
 * serviceType is typed as String even though its comment calls it an id.
 */
public interface SmallProgramPushService {

  /**
   * 医生接诊推送模版消息给小程序
   * @param patientId 患者id
   * @param doctorName 医生姓名
   * @param admId 就诊记录id
   * @param servType 服务类型
   * @param organId 机构id
   */
  void onlineVisitsProgramDoctorReceivePush(String patientId, String doctorName, String admId, Integer servType, String organId);

    /**
     * em推送模版消息给小程序
     * @param patientId 患者id
     * @param doctorName 医生姓名
     * @param admId 就诊记录id
     * @param servType 服务类型
     * @param organId 机构id
     */
    void onlineVisitsProgramDoctorReceivePushHEK(String patientId, String doctorName, String admId, Integer servType, String organId);

  /**
   * 推送消息至微信消息模版 --- 患者
   * @param orderId 订单id
   * @param doctorId 医生id
   * @param patientId 患者id
   * @param orderStatus 订单状态
   * @param serviceType 服务id
   */
  void onlineWechatReceivePush(String orderId, String doctorId, String patientId, Integer orderStatus, String serviceType);

  /**
   * 患者发起退款 给医生推消息
   * @param orderId 订单id
   * @param doctorId 医生id
   * @param patientId 患者id
   * @param isSuccess 是否退款成功
   */
  void onlineVisitsProgramRefundPush(String orderId, String doctorId, String patientId, Integer isSuccess);

    /**
     * 患者发起退款 给医生推消息
     * @param orderId 订单id
     * @param doctorId 医生id
     * @param patientId 患者id
     * @param isSuccess 是否退款成功
     */
    void onlineVisitsProgramRefundPushHEK(String orderId, String doctorId, String patientId, Integer isSuccess);

    /**
     * 问诊完成 审方通过
     * @param orderId 订单id
     * @param doctorId 医生id
     * @param patientId 患者id
     * @param auditDrugs 审方方式 0：人工审方 1：智能机器人
     */
    void onlineVisitsProgramCompletionPush(String orderId, String doctorId, String patientId, Integer auditDrugs);

    /**
     * 给患者推送视频连接
     * @param reqVo 参数封装对象
     */
    void onlineVisitsVideoRequestPush(InitiateVideoReqVo reqVo);

    /**
     * 推送相关信息给无在线问诊服务的医生
     * @param orderId 订单id
     * @param doctorId 医生id
     * @param patientId 患者id
     * @param isTimeOut 0开始，1即将截屏
     */
    void onlineVisitsTimeOutPush(String orderId, String doctorId, String patientId, Integer isTimeOut);

    /**
     * 处方单审核不通过推送给患者
     * @param orderId 订单id
     * @param doctorId 医生id
     * @param patientId 患者id
     * @param status 审核状态
     */
    void onlineVisitsRefusalPush(String orderId, String doctorId, String patientId, Integer status, String prescriptionId);

    /**
     * 复诊续方审方通过推送
     * @param orderId 订单id
     * @param doctorId 医生id
     * @param patientId 患者id
     * @throws AdmissionException
     */
    void onlineVisitsSeekMedicalAdvicePush(String orderId, String doctorId, String patientId) throws AdmissionException;

    /**
     * 发送转诊相关消息
     * @param referId 转诊记录id
     * @param referType  转诊类型:0提醒接收，1转诊完成，2转诊退回
     * @throws AdmissionException
     */
    void onlineReferralPush(String referId,Integer referType) throws AdmissionException;

    /**
     * 医生关闭剩余名额，提醒患者
     * @param doctorId 医生id
     * @param remindPatientEnum
     */
    void doctorCloseSchedule(String doctorId, String remindPatientEnum);

    /**
     * 病人等候提醒
     * @param orderId 订单id
     */
    void patientWaiteRemind(String orderId);

    /**
     * 医生叫号
     * @param doctorId 医生id
     * @param patientId 患者id
     */
    void passNumber(String doctorId, String patientId);

    /**
     * 转诊中台推送消息
     * @param orderId 订单id
     * @param doctorId 医生id
     */
    void referralForManager(String orderId, String doctorId);

    /**
     * 视频问诊医生通知患者
     * @param docId 医生id
     */
    void zkImVideoPush(String docId);

    /**
     * 退单通知医生
     * @param docId  医生id
     */
    void zkDoctorRefund(String docId);


    /**
     * 未跟进订单提醒
     * @param docId  医生id
     */
    void OverdueFollowUp(String docId);
}
