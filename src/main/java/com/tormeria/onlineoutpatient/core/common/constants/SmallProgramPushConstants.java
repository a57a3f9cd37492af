package com.tormeria.onlineoutpatient.core.common.constants;

/**
 * Template keys for mini-program push notifications.
 */
public class SmallProgramPushConstants {
    /**申请成功通知模版*/
    public static final String APPLICATION_SUCCESS_NOTIFY = "application_success_notify";
    /**接诊通知*/
    public static final String DOCTOR_RECEIVED_REMIND = "doctor_received_remind";
    /**订单取消通知*/
    public static final String ORDER_CANCEL_NOTIFY = "order_cancel_notify";
    /**服务完成通知*/
    public static final String SERVER_FINISHED_NOTIFY = "server_finished_notify";
    /**视频请求通知*/
    public static final String VIDEO_REQUEST_NOTIFY = "video_request_notify";
    /**语音请求通知*/
    public static final String SOUND_REQUEST_NOTIFY = "sound_request_notify";
    /**拒单通知*/
    public static final String REFUSAL_TREATMENT_NOTIFY = "refusal_treatment_notify";
    /**超时未处理服务提醒*/
    public static final String TIMEOUT_PROCESSING_NOTIFICATION = "timeout_processing_notification";
    /**医生就诊提醒*/
    public static final String TREATMENT_NOTIFY = "treatment_notify";
    /**医生就诊超时提醒*/
    public static final String TREATMENT_NOTIFY_OVERTIME = "treatment_notify_overtime";
    /**选择自己医生转诊通知*/
    public static final String REFERRAL_NOTIFY =  "doctor_referred_remind";
    /**医生主动停诊提醒*/
    public static final String DOCTOR_CLOSE_SCHEDULE = "doctor_close_schedule";
    /**医生侧-就诊提醒通知**/
    public static final String WAITING_REMINDER="waiting_reminder";
    /**患者侧-就诊提醒通知**/
    public static final String PASS_NUMBER="pass_number";
    /**上级医院医生转本院某科室/医生-接收提醒 **/
    public static final String REFERRAL_MANAGER="referral_manager";

    /**复诊时间变更通知所需参数**/

    public static final String FZ_TIME_NOTICE="fz_time_notice";

    /**复诊购买提醒**/
    public static final String VISIT_REMINDER="visit_reminder";

    /**咨询/复诊退款成功通知**/
    public static final String CONSULTATION_REFUND_SUCCESSFUL_NOTIFICATION="consultation_refund_successful_notification";
}
