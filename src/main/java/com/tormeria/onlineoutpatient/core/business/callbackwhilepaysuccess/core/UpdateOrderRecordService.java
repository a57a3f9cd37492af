/*
 * Applies a verified successful payment callback to the order, its pay bill and its admission
 * record, then schedules follow-up work and registers the order with HIS. updateOrderRecord runs
 * in a fixed order. It marks the order PAID with the callback's trade numbers, time and channel,
 * and marks the bill PAID. It sets the admission's timing and status according to whether the
 * order has a schedule date. It starts either the async task or an IM appointment notice, then
 * queues delayed order tasks. Finally it calls gnRegistrationToHis and stores the clinic code it
 * returns.
 */
package com.tormeria.onlineoutpatient.core.business.callbackwhilepaysuccess.core;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.onlineoutpatient.common.vo.pay.ResponseNotifyRestVo;
import com.tormeria.onlineoutpatient.core.common.enums.AdmissionStatusEnum;
import com.tormeria.onlineoutpatient.core.common.enums.OrderStatusEnum;
import com.tormeria.onlineoutpatient.core.common.enums.PayBillStatusEnum;
import com.tormeria.onlineoutpatient.core.dao.AdmissionMapper;
import com.tormeria.onlineoutpatient.core.dao.ServicePayBillMapper;
import com.tormeria.onlineoutpatient.core.model.AdmissionEntity;
import com.tormeria.onlineoutpatient.core.model.OrderEntity;
import com.tormeria.onlineoutpatient.core.model.ServicePayBillEntity;
import com.tormeria.onlineoutpatient.core.sender.OrderSender;
import com.tormeria.onlineoutpatient.core.service.IMInformService;
import com.tormeria.onlineoutpatient.core.service.PayAsyncService;
import com.tormeria.onlineoutpatient.core.service.impl.BaseInquiryOrderServiceImpl;
import com.tormeria.onlineoutpatient.core.service.manager.GnHisManagerService;
import com.tormeria.onlineoutpatient.core.utils.DateUtils;
import com.tormeria.onlineoutpatient.core.vo.OrderTaskVo;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @description:回调后更新订单和记录
 */
@Component
public class UpdateOrderRecordService {

    private static final Logger log = LoggerFactory.getLogger(UpdateOrderRecordService.class);
    @Autowired
    private BaseInquiryOrderServiceImpl baseInquiryOrderService;
    @Autowired
    private AdmissionMapper admissionMapper;
    @Autowired
    private PayAsyncService payAsyncService;
    @Autowired
    private OrderSender orderSender;
    @Autowired
    private ServicePayBillMapper servicePayBillMapper;
    @Autowired
    private IMInformService imInformService;
    @Autowired
    private GnHisManagerService gnHisManagerService;

    /**
     * 成功回调 修改订单信息
     * 更新门诊就诊记录
     */
    public BaseResponse<AdmissionEntity> updateOrderRecord(ResponseNotifyRestVo dto, OrderEntity orderInfo){
        //更新当前订单信息
        orderInfo.setStatus(OrderStatusEnum.PAID.getValue());
        orderInfo.setBankTradeNo(dto.getTradeNo());
        orderInfo.setPaymentTime(dto.getPayTime());
        orderInfo.setPayMethod(dto.getPayChannel());
        orderInfo.setDealSeq(dto.getDealTradeNo());
        log.info("支付回调更新订单信息:{}",orderInfo.toString());
        baseInquiryOrderService.updateById(orderInfo);
        //更新账单信息
        ServicePayBillEntity servicePayBillEntity = servicePayBillMapper.selectById(orderInfo.getBillPayId());
        log.info("账单信息为:{}"+servicePayBillEntity.toString());
        servicePayBillEntity.setDealTradeNo(dto.getDealTradeNo());
        servicePayBillEntity.setTradeTime(dto.getPayTime());
        servicePayBillEntity.setTradeNo(dto.getTradeNo());
        servicePayBillEntity.setTradeStatus("SUCCESS");
        servicePayBillEntity.setStatus(PayBillStatusEnum.PAID.getValue());
        servicePayBillEntity.setPayChannel(dto.getPayChannel());
        servicePayBillMapper.updateById(servicePayBillEntity);
        //更新就诊记录表
        AdmissionEntity admissionEntity = admissionMapper.queryAdmByOrderId(orderInfo.getXId());
        admissionEntity.setServTime(orderInfo.getServTime());
        admissionEntity.setStartTime(dto.getPayTime());//发起时间
        admissionEntity.setTotalNum(orderInfo.getTotalNum());
        admissionEntity.setCurrentNum(orderInfo.getTotalNum());
        admissionEntity.setDoctorName(orderInfo.getDoctorName());
        // With a schedule date, the end time is the schedule date plus scheduleEndTime plus ":00".
        // For example, "17:30" becomes "<schedule date> 17:30:00" before parsing, so
        // scheduleEndTime is expected as hours and minutes only.
        if (null !=orderInfo.getScheduleDate()){
            admissionEntity.setScheduleDate(orderInfo.getScheduleDate());
            Date scheduleDate = orderInfo.getScheduleDate();
            String scheduleDateStr = DateUtils.dateToSimpleString(scheduleDate);
            String scheduleEndTime = orderInfo.getScheduleEndTime();
            String newDateTimeStr = scheduleDateStr + " " + scheduleEndTime + ":00";
            Date expirationDateTime = DateUtils.stringToFullDate(newDateTimeStr);
            admissionEntity.setStatus(AdmissionStatusEnum.WAIT_ADMISSION.getValue());
            admissionEntity.setEndTime(expirationDateTime);
        }else {
            admissionEntity.setEndTime(DateUtils.getDateAfter(new Date(), 1));
            admissionEntity.setConvertWaitTime(new Date());
            admissionEntity.setStatus(AdmissionStatusEnum.TO_BE_RECEIVED.getValue());
        }
        admissionEntity.setPauseTime(0L);
        // The admission's organId is filled from the order's hospitalId, not from its organId.
        admissionEntity.setOrganId(orderInfo.getHospitalId());
        log.info("支付回调添加就诊记录:{}",admissionEntity.toString());
        admissionMapper.updateById(admissionEntity);
        //待接诊时异步处理；预约待就诊时通知IM
        if (AdmissionStatusEnum.TO_BE_RECEIVED.getValue().equals(admissionEntity.getStatus())) {
            payAsyncService.asyncTask(orderInfo, admissionEntity);
        }else if(AdmissionStatusEnum.WAIT_ADMISSION.getValue().equals(admissionEntity.getStatus())){
            imInformService.makeAnAppiontment(admissionEntity.getXId());
        }

        if (null !=orderInfo.getScheduleDate()){
            //定时处理患者未点击'候诊报道接口'，提示患者去候诊
            OrderTaskVo orderTaskVo3 = new OrderTaskVo();
            orderTaskVo3.setType(3);
            orderTaskVo3.setId(orderInfo.getXId());
            log.info("定时处理患者未点击'候诊报道接口'，提示患者去候诊，orderTaskVo3：{}",orderTaskVo3.toString());
            orderSender.sendDelay(orderTaskVo3);
            //预约排班结束时间就诊订单处理
            OrderTaskVo orderTaskVo4= new OrderTaskVo();
            orderTaskVo4.setType(4);
            orderTaskVo4.setId(orderInfo.getXId());
            log.info("预约排班结束时间就诊订单处理orderTaskVo4：{}",orderTaskVo4.toString());
            orderSender.sendDelay(orderTaskVo4);
        }else {
            //无排班时订单结束时间处理
            OrderTaskVo orderTaskVo2 = new OrderTaskVo();
            orderTaskVo2.setType(2);
            orderTaskVo2.setId(orderInfo.getXId());
            log.info("无排班订单预约结束时间订单处理 orderTaskVo2：{}",orderTaskVo2.toString());
            orderSender.sendDelay(orderTaskVo2);
        }

        log.info("======>>同步his");
        //同步信息至his
        BaseResponse<String> toHis = gnHisManagerService.gnRegistrationToHis(orderInfo, dto,"YB");
        if (toHis.isSuccess()){
            OrderEntity hisOrder = new OrderEntity();
            hisOrder.setXId(orderInfo.getXId());
            hisOrder.setClinicCode(toHis.getData());
            baseInquiryOrderService.updateById(hisOrder);
        }
        log.info("支付回调成功");
        // The method reports success even if the HIS call failed; in that case no clinic code is
        // stored.
        return BaseResponse.success(admissionEntity);
    }
}
