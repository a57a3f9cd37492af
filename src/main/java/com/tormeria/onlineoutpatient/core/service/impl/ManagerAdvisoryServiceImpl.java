/*
 * Performs a refund started from the management side for one consultation. It loads the admission
 * and its order, and rejects orders whose fund type is "2". When the order was paid that way, it
 * returns usage to a service package or to a benefit package. A zero-amount order is then marked
 * expired, and any other amount goes to the payment refund call. Afterwards it rewrites the
 * admission status and remark, frees a schedule slot when the order has one, sends an IM notice
 * chosen by the request's refund flag, and publishes an order event.
 */
package com.tormeria.onlineoutpatient.core.service.impl;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.health.management.common.vo.OnlineOutpatientUsageReqVo;
import com.tormeria.onlineoutpatient.common.dto.manager.MangerRefundReq;
import com.tormeria.onlineoutpatient.common.util.ResultData;
import com.tormeria.onlineoutpatient.core.common.enums.AdmissionStatusEnum;
import com.tormeria.onlineoutpatient.core.common.enums.OrderStatusEnum;
import com.tormeria.onlineoutpatient.core.common.enums.PayChannelEnum;
import com.tormeria.onlineoutpatient.core.common.enums.ServerTypeEnum;
import com.tormeria.onlineoutpatient.core.dao.AdmissionMapper;
import com.tormeria.onlineoutpatient.core.dao.InquiryMchCodeMapper;
import com.tormeria.onlineoutpatient.core.dao.OrderMapper;
import com.tormeria.onlineoutpatient.core.dao.ScheduleRecordMapper;
import com.tormeria.onlineoutpatient.core.model.AdmissionEntity;
import com.tormeria.onlineoutpatient.core.model.InquiryMchCodeEntity;
import com.tormeria.onlineoutpatient.core.model.OrderEntity;
import com.tormeria.onlineoutpatient.core.sender.AliMedicalInformationSender;
import com.tormeria.onlineoutpatient.core.service.HisTemplateService;
import com.tormeria.onlineoutpatient.core.service.IMInformService;
import com.tormeria.onlineoutpatient.core.service.ManagerAdvisoryService;
import com.tormeria.onlineoutpatient.core.service.PayCallBackService;
import com.tormeria.onlineoutpatient.core.service.client.ServicepkgServiceOrderFeignClient;
import com.tormeria.onlineoutpatient.core.service.mobile.MobileBenefitPackageService;
import com.tormeria.onlineoutpatient.core.vo.DoctorMessageEventsVo;
import com.tormeria.onlineoutpatient.core.vo.RequestRefundVo;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class ManagerAdvisoryServiceImpl implements ManagerAdvisoryService {

    @Autowired
    private AdmissionMapper admissionMapper;

    @Autowired
    private OrderMapper orderMapper;

    @Autowired
    private PayCallBackService payCallBackService;

    @Autowired
    private IMInformService imInformService;

    @Autowired
    private InquiryMchCodeMapper inquiryMchCodeMapper;

    @Autowired
    private HisTemplateService hisTemplateService;

    @Autowired
    private ScheduleRecordMapper scheduleRecordMapper;

    @Autowired
    AliMedicalInformationSender aliMedicalInformationSender;

    @Autowired
    private ServicepkgServiceOrderFeignClient servicepkgServiceOrderFeignClient;

    @Autowired
    private MobileBenefitPackageService mobileBenefitPackageService;

    /**
     * 管理端退款
     *
     * @param param
     * @return
     */
    @Override
    public ResultData<Object> managerRefund(MangerRefundReq param) {
        ResultData<Object> result = new ResultData<>();
        // Each lookup and check before the package steps returns an error result early, so a
        // missing admission or order leaves every record unchanged.
        AdmissionEntity admissionEntity = admissionMapper.findById(param.getAdmissionId());
        if (admissionEntity == null) {
            return result.error("就诊信息为空");
        }
        log.info("admissionEntity:{}" + JSON.toJSONString(admissionEntity));
        OrderEntity order = orderMapper.findById(admissionEntity.getOrderId());
        if (order == null) {
            return result.error("订单不存在");
        }

        //医保订单不支持退款
        if ("2".equals(order.getFundType())) {
            // Fund type "2" is rejected before any package usage, payment call or status change
            // takes place.
            return result.error("医保订单暂不支持管理端退款！");
        }

        if (PayChannelEnum.PACKAGE.getPayChannel().equals(order.getPayMethod())) {//服务包支付返还使用次数
            OnlineOutpatientUsageReqVo outpatientUsageReqVo = new OnlineOutpatientUsageReqVo();
            // The package order id is the text of the deal sequence before the first underscore,
            // so "123_abc" gives 123. A value with no underscore is parsed whole, and a
            // non-numeric prefix throws NumberFormatException.
            outpatientUsageReqVo.setId(Long.parseLong(order.getDealSeq().split("_")[0]));
            //判断在线问诊 or 复诊开药
            BaseResponse baseResponse = null;
            // The service type is compared as a string. A package-paid order of any other type
            // skips the usage return and goes on to the refund steps.
            if (ServerTypeEnum.ONLINE_CONSULTATION.getValue().equals(String.valueOf(order.getServType()))) {
                //服务包退款
                baseResponse = servicepkgServiceOrderFeignClient.increaseOnlineOutpatientUsage(outpatientUsageReqVo);
                log.info("服务包退款结果：{}", baseResponse.toString());
                // A failed usage return stops the method here, before the benefit package, payment
                // or admission is touched.
                if (!baseResponse.isSuccess()) {
                    return result.error("在线问诊服务包退款失败");
                }
            } else if (ServerTypeEnum.FOLLOW_UP.getValue().equals(String.valueOf(order.getServType()))) {
                baseResponse = servicepkgServiceOrderFeignClient.increaseFollowUpOutpatientUsage(outpatientUsageReqVo);
                log.info("服务包退款结果：{}", baseResponse.toString());
                if (!baseResponse.isSuccess()) {
                    return result.error("复诊开药服务包退款失败");
                }
            }
        }
        // 权益包退款
        if (StringUtils.isNotEmpty(admissionEntity.getPackageId())) {
            // The benefit package step depends only on the admission's package id, not the pay
            // method. It runs after the service package step, so a failure returned here comes
            // after that usage was already increased.
            ResultData<Object> resultData = mobileBenefitPackageService.refundBenefitService(order, admissionEntity.getPackageId());
            if (!resultData.isSuccess()) {
                return resultData;
            }
        }
        log.info("order:{}" + JSON.toJSONString(order));
        QueryWrapper wrapper = new QueryWrapper();
        InquiryMchCodeEntity inquiryMchCodeEntity = new InquiryMchCodeEntity();
        inquiryMchCodeEntity.setAppCode(order.getAppCode());
        inquiryMchCodeEntity.setHospitalId(order.getHospitalId());
        log.info("inquiryMchCodeEntity:{}" + inquiryMchCodeEntity.toString());
        wrapper.setEntity(inquiryMchCodeEntity);
        // The merchant row is matched on app code and hospital id. A missing row is only logged
        // and the refund continues; the found row is not read later in this method.
        InquiryMchCodeEntity entity = inquiryMchCodeMapper.selectOne(wrapper);
        if (null == entity) {
            log.info("没有配置商户号或his");
        }
        // compareTo ignores scale, so 0, 0.00 and 0.0 all count as zero. A zero-amount order is
        // only set to expired, while any other amount is passed to refundCalls by order id.
        if (0 == order.getPayAmount().compareTo(new BigDecimal("0.0"))) {
            orderMapper.updateStatusById(admissionEntity.getOrderId(), OrderStatusEnum.EXPIRED.getValue());
        } else {
            RequestRefundVo requestRefundVo = new RequestRefundVo();
            requestRefundVo.setOrderId(order.getXId());
            payCallBackService.refundCalls(requestRefundVo);
        }

        //更新就诊表状态
        if (Objects.equals(admissionEntity.getStatus(), AdmissionStatusEnum.WAIT_ADMISSION.getValue())) {
            // An admission still waiting for consultation gets a separate refunded status, so the
            // two cases stay distinguishable afterwards.
            admissionEntity.setStatus(AdmissionStatusEnum.ADMIN_REFUNDED_ADMISSION.getValue());
        } else {
            admissionEntity.setStatus(AdmissionStatusEnum.ADMIN_REFUNDED.getValue());
        }
        admissionEntity.setXRemark(param.getReason());
        admissionMapper.update(admissionEntity);
        // A booked order gives one available count back to its schedule; the schedule id must
        // parse as a long.
        if (StringUtils.isNotEmpty(order.getScheduleId())) {
            log.info("预约订单增加排班:{}", order.getScheduleId());
            scheduleRecordMapper.addAvailableCount(Long.parseLong(order.getScheduleId()));
        }
        //调用im修改（通知）
        if (null != param.getIsRefund() && param.getIsRefund().equals(1)) {
            // Only isRefund equal to 1 takes this branch. Null or any other value sends the doctor
            // refund appeal notice, with the admission's doctor id.
            log.info("管理端退款");
            //发送im消息
            imInformService.managerRefund(admissionEntity.getXId());
        } else {
            log.info("申诉退款");
            //发送im消息
            imInformService.doctorRefundAppeal(admissionEntity.getXId(), admissionEntity.getDoctorId());
        }
        // The order event is sent last, after the order, admission and schedule updates have all
        // been written.
        aliMedicalInformationSender.sendOrderInformationData(new DoctorMessageEventsVo(order.getXId()));
        return result.success("退款成功");
    }

    /**
     * 功能描述 求两个日期之间的间隔天数
     *
     * @param start
     * @param end
     * @return
     */
    private int differentDays(Date start, Date end) {
        // Counts calendar days and ignores the time of day. In the same year the result is the
        // day-of-year difference. Otherwise it adds the full length of each year from the start
        // year up to, not including, the end year, then adds day2 - day1. For example, day 365 of
        // a 365-day year to day 2 of the next year gives 365 + (2 - 365) = 2.
        Calendar startDay = Calendar.getInstance();
        startDay.setTime(start);
        Calendar endDay = Calendar.getInstance();
        endDay.setTime(end);
        // 天
        int day1 = startDay.get(Calendar.DAY_OF_YEAR);
        // 天
        int day2 = endDay.get(Calendar.DAY_OF_YEAR);
        // 年
        int year1 = startDay.get(Calendar.YEAR);
        // 年
        int year2 = endDay.get(Calendar.YEAR);
        //不同年
        if (year1 != year2) {
            int timeDistance = 0;
            for (int i = year1; i < year2; i++) {
                // && binds tighter than ||, so a year is leap when divisible by 4 and not by 100,
                // or when divisible by 400.
                if (i % 4 == 0 && i % 100 != 0 || i % 400 == 0) {
                    timeDistance += 366;
                } else {
                    timeDistance += 365;
                }
            }
            return timeDistance + (day2 - day1);
        } else {
            return day2 - day1;
        }
    }
}
