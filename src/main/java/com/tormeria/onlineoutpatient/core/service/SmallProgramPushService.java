package com.tormeria.onlineoutpatient.core.service;

import com.tormeria.onlineoutpatient.core.exception.AdmissionException;
import com.tormeria.onlineoutpatient.core.vo.InitiateVideoReqVo;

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
   * 退款成功 给患者推消息
   * @param doctorName 医生姓名
   * @param patientId 患者id
   * @param admId 就诊记录id
   * @param servType 服务类型
   */
  void onlineVisitsProgramRefundPush(String doctorName, String patientId, String admId, Integer servType);

    /**
     * 退款成功 给患者推消息
     * @param doctorName 医生姓名
     * @param patientId 患者id
     * @param admId 就诊记录id
     * @param servType 服务类型
     */
    void onlineVisitsProgramRefundPushHEK(String doctorName, String patientId, String admId, Integer servType);

    /**
     * 问诊完成 给患者推消息
     * @param doctorName 医生姓名
     * @param patientId 患者id
     * @param admId 就诊记录id
     * @param servType 服务类型
     */
    void onlineVisitsProgramCompletionPush(String doctorName, String patientId, String admId, Integer servType);

    /**
     * 给患者推送视频连接
     * @param reqVo 参数封装对象
     */
    void onlineVisitsVideoRequestPush(InitiateVideoReqVo reqVo);

    /**
     * 医生超时未接诊 给患者推消息
     * @param patientId 患者id
     * @param doctorName 医生姓名
     * @param admId 就诊记录id
     * @param servType 服务类型
     */
    void onlineVisitsTimeOutPush(String patientId, String doctorName, String admId, Integer servType);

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
     * @param orderId 就诊记录id（或订单id）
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
     * @param admId  就诊记录id
     */
    void zkDoctorRefund(String admId);


    /**
     * 未跟进订单提醒
     * @param orderId  订单id
     */
    void OverdueFollowUp(String orderId);
}
