/*
 * Consumes delayed RabbitMQ task messages for online consultation orders and moves orders,
 * admission records, pay bills and schedule slots into their timed-out states. orderDelayQueue1
 * loads the order named by the message id once, then branches on the task type: cancel an unpaid
 * order, move a booked patient into the waiting queue, expire or refund visits nobody acted on,
 * end consultations whose time ran out, or send reminders. Time-based types re-enqueue themselves
 * through OrderSender while the end time is still ahead, so one consultation can pass through the
 * queue many times. Pushes that do not change stored state often run on the shared executor, so
 * the listener thread mainly does the database writes. threeMinPre handles a separate queue that
 * warns about a consultation's last three minutes.
 */
package com.tormeria.onlineoutpatient.core.receiver;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.onlineoutpatient.core.common.enums.AdmissionStatusEnum;
import com.tormeria.onlineoutpatient.core.common.enums.ConsultationStatusEnum;
import com.tormeria.onlineoutpatient.core.common.enums.OrderStatusEnum;
import com.tormeria.onlineoutpatient.core.common.enums.PayBillStatusEnum;
import com.tormeria.onlineoutpatient.core.common.enums.WhetherEnum;
import com.tormeria.onlineoutpatient.core.common.enums.ZkPatPreOrderStatusEnum;
import com.tormeria.onlineoutpatient.core.common.properties.ProjProperties;
import com.tormeria.onlineoutpatient.core.dao.AdmissionMapper;
import com.tormeria.onlineoutpatient.core.dao.MedicalAdmissionRefMapper;
import com.tormeria.onlineoutpatient.core.dao.OrderMapper;
import com.tormeria.onlineoutpatient.core.dao.ScheduleRecordMapper;
import com.tormeria.onlineoutpatient.core.dao.ServicePayBillMapper;
import com.tormeria.onlineoutpatient.core.model.AdmissionEntity;
import com.tormeria.onlineoutpatient.core.model.MedicalAdmissionRefEntity;
import com.tormeria.onlineoutpatient.core.model.OrderEntity;
import com.tormeria.onlineoutpatient.core.model.ScheduleRecordEntity;
import com.tormeria.onlineoutpatient.core.model.ServicePayBillEntity;
import com.tormeria.onlineoutpatient.core.sender.AliMedicalInformationSender;
import com.tormeria.onlineoutpatient.core.sender.OrderSender;
import com.tormeria.onlineoutpatient.core.service.AliSmsPushService;
import com.tormeria.onlineoutpatient.core.service.AlipaySmallProgramPushService;
import com.tormeria.onlineoutpatient.core.service.GoEasyPushService;
import com.tormeria.onlineoutpatient.core.service.HisTemplateService;
import com.tormeria.onlineoutpatient.core.service.IMInformService;
import com.tormeria.onlineoutpatient.core.service.OrderService;
import com.tormeria.onlineoutpatient.core.service.PayCallBackService;
import com.tormeria.onlineoutpatient.core.service.SmallProgramPushService;
import com.tormeria.onlineoutpatient.core.service.UmAppPushService;
import com.tormeria.onlineoutpatient.core.service.impl.BaseInquiryOrderServiceImpl;
import com.tormeria.onlineoutpatient.core.service.manager.GnHisManagerService;
import com.tormeria.onlineoutpatient.core.service.mobile.MobileBenefitPackageService;
import com.tormeria.onlineoutpatient.core.service.nczk.ZkbgService;
import com.tormeria.onlineoutpatient.core.utils.DateUtils;
import com.tormeria.onlineoutpatient.core.utils.HttpKit;
import com.tormeria.onlineoutpatient.core.utils.RedisUtil;
import com.tormeria.onlineoutpatient.core.vo.AdmissionOrCancellationReqVo;
import com.tormeria.onlineoutpatient.core.vo.AdmissionOrCancellationResVo;
import com.tormeria.onlineoutpatient.core.vo.DoctorMessageEventsVo;
import com.tormeria.onlineoutpatient.core.vo.OrderTaskVo;
import com.tormeria.onlineoutpatient.core.vo.RequestRefundVo;
import com.tormeria.onlineoutpatient.core.vo.nczk.vo.ZkbgRefundVo;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.annotation.RabbitHandler;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.handler.annotation.Payload;
import org.springframework.stereotype.Component;

@Component
public class TopicCustomerService {

    private static final Logger log = LoggerFactory.getLogger(TopicCustomerService.class);

    @Autowired
    private OrderService orderService;

    @Autowired
    private ScheduleRecordMapper scheduleRecordMapper;

    @Autowired
    private AdmissionMapper admissionMapper;

    @Autowired
    private PayCallBackService payCallBackService;

    @Autowired
    private UmAppPushService umAppPushService;

    @Autowired
    private OrderSender orderSender;

    @Autowired
    private GnHisManagerService gnHisManagerService;

    @Autowired
    private SmallProgramPushService smallProgramPushService;

    @Autowired
    private AlipaySmallProgramPushService alipaySmallProgramPushService;

    @Autowired
    private BaseInquiryOrderServiceImpl baseInquiryOrderService;

    @Resource
    private IMInformService imInformService;

    @Autowired
    private HisTemplateService hisTemplateService;

    @Autowired
    private ServicePayBillMapper servicePayBillMapper;

    @Autowired
    private OrderMapper orderMapper;

    @Autowired
    private ZkbgService zkbgService;

    @Autowired
    private  MedicalAdmissionRefMapper medicalAdmissionRefMapper;

    @Autowired
    private RedisUtil redisUtil;

    @Autowired
    private ProjProperties projProperties;

    @Autowired
    AliMedicalInformationSender aliMedicalInformationSender;

    @Autowired
    private GoEasyPushService goEasyPushService;

    @Autowired
    private AliSmsPushService aliSmsPushService;

    @Resource
    private MobileBenefitPackageService mobileBenefitPackageService;

   /**
    * Cached pool shared by every message. It creates threads on demand with no upper bound and
    * runs fire-and-forget pushes. Tasks go through submit and the returned Future is discarded, so
    * an exception inside a task is held in that Future and never reaches the listener's catch
    * block or its logs.
    */
   private ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * 监听延迟队列，按任务类型处理订单
     * 类型1：订单未支付时取消该订单
     */
    @RabbitListener(queues = "byh-online-outpatient-delay-queue")
    public void orderDelayQueue1(@Payload OrderTaskVo orderTaskVo){
        // The whole handler body sits in one try. Any runtime failure in a branch, such as a
        // missing record or a failed mapper call, is logged at info level and the message is
        // consumed without retry. A branch that stops midway keeps the writes it already made.
        log.info("定时任务监听结果：{}",orderTaskVo.toString());
        try {
            //获取订单ID
            String id = orderTaskVo.getId();
            log.info("【orderDelayQueue 监听的消息】 - 【消费时间】 - [{}]- 【订单ID】 - [{}]", new Date(), id);
            // Every branch reads this one order snapshot taken at the start. The type 2, 4 and 7
            // branches use its pay amount, bill ids and keepOrder flag, even though they also load
            // admission data of their own.
            OrderEntity orderEntity = orderMapper.selectById(id);

            if (null==orderEntity){
                return;
            }
            // scheduled is false only when the order has neither a schedule date nor a schedule id,
            // meaning it was not booked against a schedule slot and has no slot to give back on
            // cancellation.
            Boolean scheduled=true;
            if (null==orderEntity.getScheduleDate()&&StringUtils.isEmpty(orderEntity.getScheduleId())) {
               scheduled=false;
            }
            // Type 1 acts only while the order still awaits payment. If the patient paid before
            // the delay ran out, the status no longer matches, every later type test fails too,
            // and the message is dropped without any write.
            if (orderTaskVo.getType() == 1 && orderEntity.getStatus().equals(OrderStatusEnum.TOPAY.getValue())) {
                //判断订单状态,状态为待付款,更改该订单状态为"已取消"
                if (Objects.equals(orderEntity.getFundType(), "2")) {
                    // 撤销医保订单
                    String url = projProperties.getBaseAddress()+"/medicare/medicalPayment/ybAliUndoOrder";
                    // 从缓存中读取医保请求信息
                    String data = redisUtil.get("yb_" + orderEntity.getXId());
                    // Orders with fundType "2" have a pending medical-insurance payment that must
                    // be undone. The request body is read from the cache under "yb_" plus the
                    // order id, so a missing or blank entry means no undo request is sent.
                    if (StringUtils.isNotBlank(data)) {
                        try {
                            // The cache key is deleted only when the POST returns without
                            // throwing. A failed undo is only logged, and the local cancellation
                            // below goes ahead either way.
                            String result = HttpKit.jsonPost(url, data);
                            log.info("医保撤销结果：{}", result);
                            redisUtil.del("yb_" + orderEntity.getXId());
                        } catch (Exception e) {
                            log.info("医保撤销失败：{}", e);
                        }
                    }
                }
                log.info("【在线问诊无排班订单未支付，取消该订单】" + orderEntity.toString());
                // The order status, bill deletion, HIS cancellation and order-information push run
                // in this order as separate calls. A failure in a later step leaves the earlier
                // ones applied and is caught by the outer handler.
                orderService.updateStatusById(id, OrderStatusEnum.CANCEL.getValue());
                //将对应的BillPay删除
                servicePayBillMapper.deleteById(orderEntity.getBillPayId());
                log.info("订单30分钟未支付，删除账单表中记录");

                // 向HIS传递状态取消
                gnHisManagerService.gnCancelOrderToHis(orderEntity,1);

                //推送
                aliMedicalInformationSender.sendOrderInformationData(new DoctorMessageEventsVo(orderEntity.getXId()));
                if (scheduled){
                    log.info("【在线问诊有排班订单未支付，取消该订单】：{}",orderEntity.toString());
                    //排班可用号源+1
                    QueryWrapper<ScheduleRecordEntity> queryWrapper = new QueryWrapper<>();
                    ScheduleRecordEntity scheduleRecordEntity=new ScheduleRecordEntity();
                    scheduleRecordEntity.setId(Long.valueOf(orderEntity.getScheduleId()));
                    queryWrapper.setEntity(scheduleRecordEntity);
                    ScheduleRecordEntity scheduleOne = scheduleRecordMapper.selectOne(queryWrapper);
                    // The available count is raised only while the schedule is still in the
                    // allowed state. A missing or no-longer-allowed schedule keeps its count, so
                    // cancelling an order on a withdrawn schedule reopens no slot.
                    if (null != scheduleOne && WhetherEnum.ALLOW.getValue().equals(scheduleOne.getStatus())) {
                        scheduleRecordMapper.addAvailableCount(scheduleOne.getId());
                    }else{
                        return;
                    }
                }else {
                    return;
                }
            } else if(orderTaskVo.getType()==3){
                //查询就诊记录
                AdmissionEntity admissionEntity = admissionMapper.queryAdmByOrderId(id);
                // Type 3 fires at the booked follow-up time. The patient is reminded to join the
                // waiting queue and the admission becomes to-be-received. A missing admission for
                // the order ends the task with no change.
                if (null==admissionEntity){
                    log.info("就诊记录不存在");
                    return;
                }
                log.info("到达复诊时间点，提示患者去候诊");
                try {
                    // The two mini-program reminders run asynchronously, but the app push runs on
                    // this thread. So only an exception from submit or from the app push reaches
                    // this catch, and that skips the status change below.
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            smallProgramPushService.patientWaiteRemind(admissionEntity.getXId());
                            alipaySmallProgramPushService.patientWaiteRemind(admissionEntity.getXId());
                        }
                    });
                    umAppPushService.patientWaiteRemindAppPush(admissionEntity.getXId());
                } catch (Exception e) {
                    log.error("出现异常 推送失败");
                    return;
                }
                //推送成功 修改记录订单状态为待接诊 并记录转换时间
                admissionEntity.setConvertWaitTime(new Date());
                admissionMapper.updateById(admissionEntity);

                // After this change the record counts as waiting for the doctor. That is the state
                // the type 2 and type 4 timers later test for.
                admissionMapper.updateAdmissionStatusById(admissionEntity.getXId(), AdmissionStatusEnum.TO_BE_RECEIVED.getValue(), null);
                log.info("到达复诊时间点，提示患者去诊疗");
                // The IM cards, doctor SMS, doctor app push and PC notification are queued only
                // after the status change. By the time the doctor is told about the patient, the
                // record is already waiting to be received.
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        //通知im患者开始等待问诊
                        imInformService.waitingReportPushPatientCard(admissionEntity.getXId());
                        //通知im患者就诊记录可以就诊了
                        imInformService.patientAdmissionSendImMessage(admissionEntity.getXId());

                        //需要给医生推送消息
                        //问诊申请成功短信推送
                        aliSmsPushService.onlineVisitsApplicationSuccessfulAliSmsPush(orderEntity.getDoctorId(),
                                orderEntity.getPatientId(),admissionEntity.getXId());
                        //问诊申请成功推送医生app
                        umAppPushService.doctorOnlineVisitsApplicationSuccessfulAppPush(orderEntity.getPatientId(),
                                orderEntity.getDoctorId(), orderEntity.getHospitalId(), admissionEntity.getXId(),
                                orderEntity.getAppCode());
                        // 发送pc端接收问诊信息
                        goEasyPushService.newOrderToReceive(admissionEntity.getXId());
                    }
                });
            } else if (orderTaskVo.getType() == 4) {
                //查询就诊记录
                AdmissionEntity admissionEntity = admissionMapper.queryAdmByOrderId(id);
                // Type 4 expires visits the patient or doctor did not act on in time. It needs
                // both the admission and a freshly loaded order; the order supplies the schedule
                // id and app code for passed-over records.
                OrderEntity reloadedOrder = orderService.findById(id);
                if (null==admissionEntity){
                    log.info("就诊记录不存在");
                    return;
                }
                if (null==reloadedOrder){
                    log.info("订单不存在");
                    return;
                }
                // Accepted but never checked in: the admission is expired with a remark. Then,
                // depending on price, the order is either marked expired with no payment traffic
                // or refunded through the payment callback service.
                if (admissionEntity.getStatus().equals(AdmissionStatusEnum.WAIT_ADMISSION.getValue())) {
                    //已接诊未报道
                    log.info("======定时处理患者未点击'候诊报道接口'  视为过期订单=====");
                    AdmissionEntity admission = new AdmissionEntity();
                    admission.setStatus(AdmissionStatusEnum.EXPIRED.getValue());
                    admission.setXId(admissionEntity.getXId());
                    admission.setXRemark("患者超时未候诊");
                    admissionMapper.update(admission);

                    //退款 更改订单状态为过期
                    if (orderEntity.getPayAmount().compareTo(BigDecimal.ZERO) == 0) {
                        //零元不走第三方
                        orderService.updateStatusById(id, OrderStatusEnum.EXPIRED.getValue());
                    } else {
                        //有价退款
                        RequestRefundVo requestRefundVo = new RequestRefundVo();
                        requestRefundVo.setOrderId(id);
                        // The refund response is not examined here, and the order is marked
                        // refunded as soon as the call returns. A thrown exception skips that
                        // status write and the pushes after it.
                        payCallBackService.refundCalls(requestRefundVo);
                        orderService.updateStatusById(id, OrderStatusEnum.REFUNDED.getValue());
                    }
                    //推送订单信息
                    aliMedicalInformationSender.sendOrderInformationData(new DoctorMessageEventsVo(orderEntity.getXId()));
                    //同步权益包问诊数据
                    if (StringUtils.isNotEmpty(admissionEntity.getPackageId())) {
                        mobileBenefitPackageService.updateNotifyConsultData(admissionEntity, orderEntity);
                    }
                    return;
                } else if (admissionEntity.getStatus().equals(AdmissionStatusEnum.TO_BE_RECEIVED.getValue()) ||
                        AdmissionStatusEnum.PASSNUMBER.getValue().equals(admissionEntity.getStatus())
                        || (admissionEntity.getStatus().equals(AdmissionStatusEnum.IN_CONSULTATION.getValue())&&
                        admissionEntity.getConsultationStatus().equals(ConsultationStatusEnum.CONFIRMED_CONSULTATION.getValue()))) {
                    //已候诊未接诊
                    log.info("====定时处理已候诊但是未接待的 过期订单 进行中患者未确认问诊  需做退款处理====");
                    //退款 更改订单状态为超时退款
                    if (orderEntity.getPayAmount().compareTo(BigDecimal.ZERO) == 0){
                        //零元不走第三方
                        AdmissionEntity admission = new AdmissionEntity();
                        // A passed-over patient's absence is reported over IM to both patient and
                        // doctor. The schedule slot is returned through the order's schedule id,
                        // since the visit will not take place.
                        if(admissionEntity.getStatus().equals(AdmissionStatusEnum.PASSNUMBER.getValue())){
                            log.info("过号患者超时0元未重新候诊进入");
                            imInformService.passNumOutTimeToPat(admissionEntity.getXId());
                            imInformService.passNumOutTimeToDoc(admissionEntity);
                            admission.setXRemark("过号超时未重新候诊退款");
                            //退号
                            scheduleRecordMapper.addAvailableCount(Long.valueOf(reloadedOrder.getScheduleId()));
                        }

                        // The in-consultation case is marked expired; the waiting and passed-over
                        // cases get the zero-price refund status. Any remark set just above goes
                        // out in the same update.
                        if (admissionEntity.getStatus().equals(AdmissionStatusEnum.IN_CONSULTATION.getValue()) &&
                                admissionEntity.getConsultationStatus().equals(ConsultationStatusEnum.CONFIRMED_CONSULTATION.getValue())) {
                            admission.setStatus(AdmissionStatusEnum.EXPIRED.getValue());
                        } else {
                            admission.setStatus(AdmissionStatusEnum.REFUNDED_REFUSE_ZERO.getValue());
                        }
                        admission.setXId(admissionEntity.getXId());
                        admissionMapper.update(admission);
                        //推送订单信息
                        aliMedicalInformationSender.sendOrderInformationData(new DoctorMessageEventsVo(admissionEntity.getOrderId()));
                        //同步权益包问诊数据
                        if (StringUtils.isNotEmpty(admissionEntity.getPackageId())) {
                            mobileBenefitPackageService.updateNotifyConsultData(admissionEntity, orderEntity);
                        }

                        return;
                    }else {
                        //有价退款
                        AdmissionEntity admission= new AdmissionEntity();
                        admission.setXId(admissionEntity.getXId());
                        // Remarks are overwritten in the order of these checks, so the last
                        // matching case wins. A passed-over record ends with the pass-number
                        // remark, and an in-consultation record with the unconfirmed remark.
                        if (admissionEntity.getStatus().equals(AdmissionStatusEnum.TO_BE_RECEIVED.getValue())){
                            admission.setXRemark("超时未接诊退款");
                        }
                        if(admissionEntity.getStatus().equals(AdmissionStatusEnum.PASSNUMBER.getValue())){
                            log.info("过号患者超时未重新候诊进入");
                            // When the order's app code is "GNYFY" and it has a clinic code, the
                            // visit is first cancelled in HIS with ynSee "0". A null reply ends
                            // the whole task before the IM notices, slot release and refund, so
                            // the admission keeps its passed-over status.
                            if ("GNYFY".equals(reloadedOrder.getAppCode())
                                    && StringUtils.isNotEmpty(reloadedOrder.getClinicCode())){
                                AdmissionOrCancellationReqVo admissionOrCancellationReqVo = new AdmissionOrCancellationReqVo();
                                admissionOrCancellationReqVo.setClinicCode(reloadedOrder.getClinicCode());
                                admissionOrCancellationReqVo.setYnSee("0");
                                AdmissionOrCancellationResVo admissionOrCancellation = hisTemplateService.admissionOrCancellation(admissionOrCancellationReqVo);
                                if (null == admissionOrCancellation){
                                    log.info("取消接诊失败");
                                    return;
                                }
                            }

                            imInformService.passNumOutTimeToPat(admissionEntity.getXId());
                            imInformService.passNumOutTimeToDoc(admissionEntity);
                            admission.setXRemark("过号超时未重新候诊退款");
                            //退号
                            scheduleRecordMapper.addAvailableCount(Long.valueOf(reloadedOrder.getScheduleId()));
                        }

                        if (admissionEntity.getStatus().equals(AdmissionStatusEnum.IN_CONSULTATION.getValue()) &&
                                admissionEntity.getConsultationStatus().equals(ConsultationStatusEnum.CONFIRMED_CONSULTATION.getValue())) {
                            admission.setXRemark("患者预约时间内未确认问诊");
                        }
                        // The refund is requested before any local status change, and its response
                        // is only logged. The admission, order and refund bill are then marked
                        // expired or refunded whatever that response says.
                        RequestRefundVo requestRefundVo = new RequestRefundVo();
                        requestRefundVo.setOrderId(id);
                        BaseResponse baseResponse = payCallBackService.refundCalls(requestRefundVo);
                        log.info("过期未接诊退款请求结果：baseResponse{}", JSON.toJSONString(baseResponse));
                        admission.setStatus(AdmissionStatusEnum.EXPIRED.getValue());
                        admissionMapper.update(admission);
                        orderService.updateStatusById(id, OrderStatusEnum.REFUNDED.getValue());
                        if (StringUtils.isNotEmpty(orderEntity.getBillRefundId())){
                            ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
                            servicePayBillEntity.setId(orderEntity.getBillRefundId());
                            servicePayBillEntity.setStatus(PayBillStatusEnum.REFUNDED.getValue());
                            servicePayBillMapper.updateById(servicePayBillEntity);
                        }
                        imInformService.expireRefund(admissionEntity.getXId());
                        //推送订单信息
                        aliMedicalInformationSender.sendOrderInformationData(new DoctorMessageEventsVo(admissionEntity.getOrderId()));
                        //同步权益包问诊数据
                        if (StringUtils.isNotEmpty(admissionEntity.getPackageId())) {
                            mobileBenefitPackageService.updateNotifyConsultData(admissionEntity, orderEntity);
                        }
                        return;
                    }
                }

            } else if (orderTaskVo.getType() == 2) {
                //查询就诊记录
                AdmissionEntity admissionEntity = admissionMapper.queryAdmByOrderId(id);
                // Type 2 fires when the doctor has not received a waiting patient in time. Only
                // records still to-be-received are handled, so an admission that was already
                // taken, cancelled or expired makes the message a no-op.
                if (null==admissionEntity){
                    log.info("就诊记录不存在");
                    return;
                }
                //获取到就诊记录之后，验证记录状态
                if (admissionEntity.getStatus().equals(AdmissionStatusEnum.TO_BE_RECEIVED.getValue())) {
                    //未取消的待接诊患者
                    //退款 更改订单状态为超时退款

                    if (orderEntity.getPayAmount().compareTo(BigDecimal.ZERO) == 0){
                        //零元不走第三方
                        admissionEntity.setStatus(AdmissionStatusEnum.REFUNDED_REFUSE_ZERO.getValue());
                        admissionMapper.update(admissionEntity);
                        imInformService.expireRefund(admissionEntity.getXId());
                        //推送订单信息
                        aliMedicalInformationSender.sendOrderInformationData(new DoctorMessageEventsVo(admissionEntity.getOrderId()));
                        // The patient pushes and the package sync are queued after the stored
                        // state is final. Their failures cannot undo the status changes, and they
                        // are never logged.
                        executor.submit(new Runnable() {
                            @Override
                            public void run() {
                                //小程序推送
                                smallProgramPushService.onlineVisitsTimeOutPush(admissionEntity.getPatientId(), orderEntity.getDoctorName(), admissionEntity.getXId(),admissionEntity.getServType());
                                alipaySmallProgramPushService.onlineVisitsTimeOutPush(admissionEntity.getPatientId(), orderEntity.getDoctorName(), admissionEntity.getXId(),admissionEntity.getServType());
                                //通知患者医生接诊超时了APP推送
                                umAppPushService.patientDoctorOvertimeAppPush(admissionEntity.getXId());
                                //同步权益包问诊数据
                                if (StringUtils.isNotEmpty(admissionEntity.getPackageId())) {
                                    mobileBenefitPackageService.updateNotifyConsultData(admissionEntity, orderEntity);
                                }
                            }
                        });
                        return;
                    }else{
                        //有价退款
                        RequestRefundVo requestRefundVo = new RequestRefundVo();
                        // The refund request uses the loaded order's own id, the same value the
                        // order was selected by at the start. Only an accepted refund lets the
                        // admission, order and refund bill be marked below.
                        requestRefundVo.setOrderId(orderEntity.getXId());
                        BaseResponse refundResponse = payCallBackService.refundCalls(requestRefundVo);
                        if (refundResponse == null || !refundResponse.isSuccess()) {
                            log.info("超时未接诊退款失败：{}", JSON.toJSONString(refundResponse));
                            return;
                        }
                        admissionEntity.setStatus(AdmissionStatusEnum.NOT_RECEIVED_TIME_OUT.getValue());
                        orderService.updateStatusById(id, OrderStatusEnum.REFUNDED.getValue());
                        if (StringUtils.isNotEmpty(orderEntity.getBillRefundId())){
                            ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
                            servicePayBillEntity.setId(orderEntity.getBillRefundId());
                            servicePayBillEntity.setStatus(PayBillStatusEnum.REFUNDED.getValue());
                            servicePayBillMapper.updateById(servicePayBillEntity);
                        }
                        admissionEntity.setMessage("超时未接诊退款");
                        admissionEntity.setXRemark("超时未接诊退款");
                        admissionMapper.update(admissionEntity);
                        //推送订单信息
                        aliMedicalInformationSender.sendOrderInformationData(new DoctorMessageEventsVo(admissionEntity.getOrderId()));
                        imInformService.expireRefund(admissionEntity.getXId());
                        executor.submit(new Runnable() {
                            @Override
                            public void run() {
                                //小程序推送
                                smallProgramPushService.onlineVisitsTimeOutPush(admissionEntity.getPatientId(), orderEntity.getDoctorName(), admissionEntity.getXId(),admissionEntity.getServType());
                                alipaySmallProgramPushService.onlineVisitsTimeOutPush(admissionEntity.getPatientId(), orderEntity.getDoctorName(), admissionEntity.getXId(),admissionEntity.getServType());
                                //通知患者医生接诊超时了APP推送
                                umAppPushService.patientDoctorOvertimeAppPush(admissionEntity.getXId());
                                //同步权益包问诊数据
                                if (StringUtils.isNotEmpty(admissionEntity.getPackageId())) {
                                    mobileBenefitPackageService.updateNotifyConsultData(admissionEntity, orderEntity);
                                }
                            }
                        });
                        return;
                    }
                }
            } else if (orderTaskVo.getType() == 5) {
                // Type 5 hands all work to processConsultationOrder. A false result is logged as a
                // missing record, even when the real cause is an admission that is not in
                // consultation.
                log.info("定时处理咨询中就诊记录咨询时间到期的过期处理任务++++++");
                //查询就诊记录
                Boolean processed = processConsultationOrder(id);
                if (!processed){
                    log.info("就诊记录不存在");
                    return;
                }
                return;
            } else if ( orderTaskVo.getType() == 6){
                // Type 6 is a reminder ahead of the consultation end. It sends the IM notice and
                // the doctor app push only while the admission is still in consultation. Send
                // failures are caught here, so they never reach the outer handler.
                log.info("===医生距离问诊结束10分钟前未开具诊疗意见或者复诊病例进行推送====");
                AdmissionEntity admissionEntity = admissionMapper.queryAdmByOrderId(orderTaskVo.getId());
                if(null==admissionEntity){
                    log.info("没有查询到该订单");
                    return;
                }
                if (!AdmissionStatusEnum.IN_CONSULTATION.getValue().equals(admissionEntity.getStatus())){
                    log.info("+++++++++++++不是问诊中状态+++++++++++++");
                    return;
                }
                if (AdmissionStatusEnum.IN_CONSULTATION.getValue().equals(admissionEntity.getStatus())){
                    log.info("+++++++++++++++问诊中，符合消息消费条件++++++++++++++");
                    try{
                        imInformService.tenMinutesBeforeEnd(admissionEntity.getXId());
                        umAppPushService.noMedicalOpinionFollowUpCaseAppPush(admissionEntity.getXId());
                    }catch (Exception e){
                        log.info("医生距离问诊结束10分钟前未开具诊疗意见或者复诊病例推送失败:{}", e);
                    }
                    log.info("医生距离问诊结束10分钟前未开具诊疗意见或者复诊病例推送成功");

                }
                return;
            } else if (orderTaskVo.getType() == 7) {
                // Type 7 ends a timed-out consultation that has a pre-application record linked
                // through MedicalAdmissionRefEntity.
                log.info("处理众康订单超时结束");
                //查询就诊记录
                AdmissionEntity admissionEntity = admissionMapper.queryAdmByOrderId(orderTaskVo.getId());
                Date endTime = admissionEntity.getEndTime();
                Date date = new Date();
                // While the end time lies ahead, another type 7 task is queued for the same order
                // and this delivery ends there; the in-consultation handling below runs only once
                // the end time has passed.
                if (date.before(endTime)) {
                    OrderTaskVo requeuedTask = new OrderTaskVo();
                    requeuedTask.setType(7);
                    requeuedTask.setId(admissionEntity.getOrderId());
                    orderSender.sendDelay(requeuedTask);
                    return;
                }
                if (AdmissionStatusEnum.IN_CONSULTATION.getValue().equals(admissionEntity.getStatus())){
                    // The pre-application row is looked up by admission id through a lambda
                    // wrapper. All changes after it sit in their own try, so any failure there is
                    // only logged and does not stop the method.
                    MedicalAdmissionRefEntity medicalAdmissionRefEntity = medicalAdmissionRefMapper.selectOne(new QueryWrapper<MedicalAdmissionRefEntity>().lambda()
                            .eq(MedicalAdmissionRefEntity::getAdmissionId, admissionEntity.getXId()));
                    try {
                        //众康预申请单成功
                        if (Objects.equals(Integer.valueOf(1),orderEntity.getKeepOrder())) {
                            ZkbgRefundVo zkbgRefundVo = new ZkbgRefundVo();
                            zkbgRefundVo.setAdmId(admissionEntity.getXId());
                            zkbgRefundVo.setStatus("2");
                            zkbgService.refund(zkbgRefundVo);
                        }
                        // 更新众康预申请信息
                        medicalAdmissionRefEntity.setPreStatus(ZkPatPreOrderStatusEnum.REFUND_PRE.getValue());
                        medicalAdmissionRefMapper.updateById(medicalAdmissionRefEntity);
                        admissionEntity.setStatus(AdmissionStatusEnum.FINISH_APPLY.getValue());
                        String remark = "订单超时结束";
                        admissionEntity.setXRemark(remark);
                        admissionMapper.update(admissionEntity);
                        imInformService.zkFastPreFailDoc(admissionEntity.getXId(),remark);
                        if (StringUtils.isNotEmpty(admissionEntity.getPackageId())) {
                            mobileBenefitPackageService.updateNotifyConsultData(admissionEntity, orderEntity);
                        }
                    } catch (Exception e) {
                        log.info("定时处理众康订单超时结束失败:{}", e);
                    }
                }

            } else if (orderTaskVo.getType() == 8) {
                //查询就诊记录
                AdmissionEntity admissionEntity = admissionMapper.queryAdmByOrderId(id);
                // Type 8 sends only the overdue follow-up mini-program push, and only when the
                // order has an admission record. The push receives the order id, not the admission
                // id.
                if (null==admissionEntity){
                    log.info("就诊记录不存在");
                    return;
                }

                //小程序推送
                smallProgramPushService.OverdueFollowUp(id);
            }

        } catch (Exception e) {
            // SLF4J treats a trailing exception argument as the throwable, so the stack trace is
            // printed even at info level.
            log.info("orderDelayQueue监听异常", e);
        }


    }

    /**
     * 处理超时未完成订单
     */
    private Boolean processConsultationOrder(String orderId){
        // Both records are loaded before either null check. The method returns false when the
        // order or admission is missing, or when the admission is not in consultation. It returns
        // true whenever it closed the record, requeued it, or dropped the timer.
        Date nowDate = new Date();
        //查询就诊记录
        AdmissionEntity admissionEntity = admissionMapper.queryAdmByOrderId(orderId);
        //查询订单信息
        OrderEntity orderEntity = orderService.findById(orderId);
        if (null==admissionEntity){
            log.info("就诊记录不存在");
            return false;
        }
        if (null==orderEntity){
            log.info("订单不存在");
            return false;
        }
        log.info("超时已完成订单状态推送:{}",JSON.toJSONString(admissionEntity));
        log.info("IN_CONSULTATION:{}",AdmissionStatusEnum.IN_CONSULTATION.getValue());
        log.info("status:{}",admissionEntity.getStatus());
        log.info("consultationStatus:{}",admissionEntity.getConsultationStatus());
        log.info("CONFIRMED_CONSULTATION:{}",ConsultationStatusEnum.CONFIRMED_CONSULTATION.getValue());
        log.info("flag={}",AdmissionStatusEnum.IN_CONSULTATION.getValue() == admissionEntity.getStatus()
                && admissionEntity.getConsultationStatus() == ConsultationStatusEnum.CONFIRMED_CONSULTATION.getValue());
        // The confirmed-consultation case must be tested before the plain in-consultation branch
        // below, because that branch also matches these records and would close them as finished
        // instead of refunding them.
        if (AdmissionStatusEnum.IN_CONSULTATION.getValue() == admissionEntity.getStatus()
                && admissionEntity.getConsultationStatus() == ConsultationStatusEnum.CONFIRMED_CONSULTATION.getValue()) {
            // A future end time means the consultation was extended. The task is requeued as type
            // 5 instead of being closed, and the same check repeats on each delivery until the end
            // time has passed.
            if (admissionEntity.getEndTime().after(nowDate)){
                log.info("定时处理咨询中  订单有延时 重新放入队列++++++");
                OrderTaskVo orderTaskVo = new OrderTaskVo();
                orderTaskVo.setType(5);
                orderTaskVo.setId(orderId);
                int expireTime = DateUtils.secondsBetween(nowDate, admissionEntity.getEndTime());
                // 剩余时间超过30天
                if (2592000<expireTime){
                    log.info("延迟时间过长，取消自动结束");
                    return true;//取消自动结束
                }
                orderSender.sendDelay(orderTaskVo);
                return true;
            }
            log.info("====定时处理进行中患者未确认问诊  需做退款处理====");
            //退款 更改订单状态为过期
            if (orderEntity.getPayAmount().compareTo(BigDecimal.ZERO) == 0){
                //零元不走第三方
                AdmissionEntity admission = new AdmissionEntity();
                admission.setStatus(AdmissionStatusEnum.EXPIRED.getValue());
                admission.setXId(admissionEntity.getXId());
                admission.setXRemark("超时未确认候诊退款");
                admissionMapper.update(admission);
                //推送订单信息
                aliMedicalInformationSender.sendOrderInformationData(new DoctorMessageEventsVo(admissionEntity.getOrderId()));
                //同步权益包问诊数据
                if (StringUtils.isNotEmpty(admissionEntity.getPackageId())) {
                    mobileBenefitPackageService.updateNotifyConsultData(admissionEntity, orderEntity);
                }

                return true;
            }else{
                //有价退款
                AdmissionEntity admission= new AdmissionEntity();
                admission.setXId(admissionEntity.getXId());
                admission.setXRemark("患者预约时间内未确认问诊");
                // Paid order: the refund is requested first and its response only logged. Then the
                // admission is expired, the order marked refunded and the refund bill updated. The
                // patient gets the manager-refund IM message, not the expiry message the other
                // branches send.
                RequestRefundVo requestRefundVo = new RequestRefundVo();
                requestRefundVo.setOrderId(orderId);
                BaseResponse baseResponse = payCallBackService.refundCalls(requestRefundVo);
                log.info("过期确认问诊退款请求结果：baseResponse{}", JSON.toJSONString(baseResponse));
                admission.setStatus(AdmissionStatusEnum.EXPIRED.getValue());
                admissionMapper.update(admission);
                orderService.updateStatusById(orderId, OrderStatusEnum.REFUNDED.getValue());
                if (StringUtils.isNotEmpty(orderEntity.getBillRefundId())){
                    ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
                    servicePayBillEntity.setId(orderEntity.getBillRefundId());
                    servicePayBillEntity.setStatus(PayBillStatusEnum.REFUNDED.getValue());
                    servicePayBillMapper.updateById(servicePayBillEntity);
                }
                imInformService.managerRefund(admissionEntity.getXId());
                //推送订单信息
                aliMedicalInformationSender.sendOrderInformationData(new DoctorMessageEventsVo(admissionEntity.getOrderId()));
                //同步权益包问诊数据
                if (StringUtils.isNotEmpty(admissionEntity.getPackageId())) {
                    mobileBenefitPackageService.updateNotifyConsultData(admissionEntity, orderEntity);
                }


                log.info("++++++超时患者未确认问诊结束返回true++++++");
                return true;
            }
        }else if (AdmissionStatusEnum.IN_CONSULTATION.getValue().equals(admissionEntity.getStatus())){
            if (admissionEntity.getEndTime().after(nowDate)){
                log.info("定时处理咨询中  订单有延时 重新放入队列++++++");
                OrderTaskVo orderTaskVo = new OrderTaskVo();
                orderTaskVo.setType(5);
                orderTaskVo.setId(orderId);
                int expireTime = DateUtils.secondsBetween(nowDate, admissionEntity.getEndTime());
                // 剩余时间超过30天
                if (2592000<expireTime){
                    log.info("延迟时间过长，取消自动结束");
                    return true;//取消自动结束
                }
                orderSender.sendDelay(orderTaskVo);
                return true;
            }else{
                log.info("定时处理咨询中  订单无延时  修改订单状态为 超时已完成++++++");
                admissionEntity.setStatus(AdmissionStatusEnum.FINISH_TIME_OUT.getValue());
                admissionEntity.setCurrentNum(0);
                admissionEntity.setXUpdateTime(new Date());
                admissionMapper.update(admissionEntity);
                //同步权益包问诊数据
                if (StringUtils.isNotEmpty(admissionEntity.getPackageId())) {
                    mobileBenefitPackageService.updateNotifyConsultData(admissionEntity, orderEntity);
                }
                //推送订单信息
                aliMedicalInformationSender.sendOrderInformationData(new DoctorMessageEventsVo(admissionEntity.getOrderId()));
                log.info("++++++超时结束异步推送++++++");
                // The IM, mini-program and app pushes run on the executor inside their own try, so
                // a failure is logged and printed there. The order is reloaded inside the task
                // through getOrderById.
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            log.info("++++++超时结束IM系统消息推送++++++");
                            imInformService.expiredFinish(admissionEntity.getXId());
                            log.info("++++++超时结束小程序消息推送++++++");
                            OrderEntity orderEntity = getOrderById(orderId);
                            smallProgramPushService.onlineVisitsProgramCompletionPush(orderEntity.getDoctorName(), orderEntity.getPatientId(), admissionEntity.getXId(),admissionEntity.getServType());
                            alipaySmallProgramPushService.onlineVisitsProgramCompletionPush(orderEntity.getDoctorName(), orderEntity.getPatientId(), admissionEntity.getXId(),admissionEntity.getServType());
                            log.info("++++++超时结束APP给患者消息推送++++++");
                            umAppPushService.onlineCompletionAppPush(admissionEntity.getXId());
                            log.info("++++++超时推送结束++++++");
                        } catch (Exception e) {
                            log.error("调用异常"+e.toString());
                            e.printStackTrace();
                        }
                    }
                });
                log.info("++++++超时结束返回true++++++");
                return true;
            }
        }
        // Records that are not in consultation at all fall through to here with no writes and no
        // requeue.
        log.info("++++++超时结束返回false++++++");
        return  false;
    }

    /**
     * Loads one order by its id through the base inquiry order service; null when no row matches.
     */
    private OrderEntity getOrderById(String id) {
        QueryWrapper<OrderEntity> queryWrapper = new QueryWrapper<>();
        OrderEntity wrapperEntity = new OrderEntity();
        wrapperEntity.setXId(id);
        queryWrapper.setEntity(wrapperEntity);
        return baseInquiryOrderService.getOne(queryWrapper);
    }


    /**
     * Listens on a separate queue whose payload is the bare admission id as a String. The record
     * is loaded by admission id, not by order id as in orderDelayQueue1. It only reminds while the
     * record is in consultation.
     */
    @RabbitListener(queues = "inquiry.end.pre")
    @RabbitHandler
    public void threeMinPre(String admId) {
        log.info("----------------接收延迟队列消息--------------------");
        log.info("接收时间:{}", DateUtils.getCurrentDateToString());
        log.info("消息消费者，定时任务监听结果,{}", admId);
        AdmissionEntity admissionEntity = admissionMapper.findById(admId);
        // 1. 判断就诊记录是否为 进行中 3分钟后提示
        if (null==admissionEntity){
            log.info("没有查询到该订单");
            return;
        }
        if (!AdmissionStatusEnum.IN_CONSULTATION.getValue().equals(admissionEntity.getStatus())){
            log.info("+++++++++++++不是问诊中状态+++++++++++++");
            return;
        }
        if (AdmissionStatusEnum.IN_CONSULTATION.getValue().equals(admissionEntity.getStatus())){
            log.info("+++++++++++++++问诊中，符合消息消费条件++++++++++++++");
            Date nowDate = new Date();
            //判断剩余时间
            int secondsLeft = DateUtils.secondsBetween(nowDate, admissionEntity.getEndTime());
            // 投递有耗时且按秒取整：剩余不超过 3 分钟零 1 秒即提醒
            if (secondsLeft > 0 && secondsLeft <= 181 && (admissionEntity.getExtendTimes().intValue() == 0 || admissionEntity.getExtendTimes().intValue() == 1) ) {
                //说明问诊结束还有3分钟，提醒
                imInformService.inquiryEndPre(admId);
                umAppPushService.inquiryEndPreAppPush(admId);
            }else if (secondsLeft > 181 && (admissionEntity.getExtendTimes().intValue() == 0 || admissionEntity.getExtendTimes().intValue() == 1)) {
                log.info("问诊结束时间已经被医生延迟，消息消费时间由延迟时间推迟");
            }else {
                log.info("问诊即将结束");
            }

        }
    }


}
