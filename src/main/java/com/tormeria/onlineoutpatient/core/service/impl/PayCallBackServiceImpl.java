package com.tormeria.onlineoutpatient.core.service.impl;

import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.health.management.common.vo.OnlineOutpatientUsageReqVo;
import com.tormeria.onlineoutpatient.common.util.ResultData;
import com.tormeria.onlineoutpatient.common.vo.pay.BaseinfoEntity;
import com.tormeria.onlineoutpatient.common.vo.pay.Insuinfo;
import com.tormeria.onlineoutpatient.common.vo.pay.MedicalPayDto;
import com.tormeria.onlineoutpatient.common.vo.pay.MedicalPaycallReqVo;
import com.tormeria.onlineoutpatient.common.vo.pay.PatientInfoRequest;
import com.tormeria.onlineoutpatient.common.vo.pay.PayCreateOrderVo;
import com.tormeria.onlineoutpatient.common.vo.pay.RequestContent;
import com.tormeria.onlineoutpatient.common.vo.pay.RequestCreateOrderVo;
import com.tormeria.onlineoutpatient.common.vo.pay.RequestRefundOrderVo;
import com.tormeria.onlineoutpatient.common.vo.pay.ResponseNotifyRestVo;
import com.tormeria.onlineoutpatient.common.vo.pay.TencentCreadOrderResponse;
import com.tormeria.onlineoutpatient.common.vo.pay.UserQueryRequest;
import com.tormeria.onlineoutpatient.common.vo.pay.UserQueryResponse;
import com.tormeria.onlineoutpatient.common.vo.pay.YbBaseResponse;
import com.tormeria.onlineoutpatient.common.vo.pay.YbPatientInfoResponse;
import com.tormeria.onlineoutpatient.core.business.callbackwhilepaysuccess.core.UpdateOrderRecordService;
import com.tormeria.onlineoutpatient.core.common.constants.UrlConstants;
import com.tormeria.onlineoutpatient.core.common.enums.AdmissionStatusEnum;
import com.tormeria.onlineoutpatient.core.common.enums.OrderStatusEnum;
import com.tormeria.onlineoutpatient.core.common.enums.PayChannelEnum;
import com.tormeria.onlineoutpatient.core.common.enums.PayTypeEnum;
import com.tormeria.onlineoutpatient.core.common.enums.ServerTypeEnum;
import com.tormeria.onlineoutpatient.core.common.enums.ServiceTypeEnum;
import com.tormeria.onlineoutpatient.core.common.enums.TencentOrderTypeEnum;
import com.tormeria.onlineoutpatient.core.common.enums.TencentPayTypeEnum;
import com.tormeria.onlineoutpatient.core.common.enums.WeChatPayTypeEnum;
import com.tormeria.onlineoutpatient.core.common.enums.WhetherEnum;
import com.tormeria.onlineoutpatient.core.common.properties.ProjProperties;
import com.tormeria.onlineoutpatient.core.dao.AdmissionMapper;
import com.tormeria.onlineoutpatient.core.dao.InquiryMchCodeMapper;
import com.tormeria.onlineoutpatient.core.dao.OrderMapper;
import com.tormeria.onlineoutpatient.core.dao.PatientMapper;
import com.tormeria.onlineoutpatient.core.dao.ServiceMerchantConfigMapper;
import com.tormeria.onlineoutpatient.core.dao.ServicePayBillMapper;
import com.tormeria.onlineoutpatient.core.exception.BusinessException;
import com.tormeria.onlineoutpatient.core.model.AdmissionEntity;
import com.tormeria.onlineoutpatient.core.model.InquiryMchCodeEntity;
import com.tormeria.onlineoutpatient.core.model.OrderEntity;
import com.tormeria.onlineoutpatient.core.model.PatientEntity;
import com.tormeria.onlineoutpatient.core.model.ServiceMerchantConfigEntity;
import com.tormeria.onlineoutpatient.core.model.ServicePayBillEntity;
import com.tormeria.onlineoutpatient.core.sender.OrderSender;
import com.tormeria.onlineoutpatient.core.service.HisTemplateService;
import com.tormeria.onlineoutpatient.core.service.PayAsyncService;
import com.tormeria.onlineoutpatient.core.service.PayCallBackService;
import com.tormeria.onlineoutpatient.core.service.client.ServicepkgServiceOrderFeignClient;
import com.tormeria.onlineoutpatient.core.service.manager.GnHisManagerService;
import com.tormeria.onlineoutpatient.core.service.mobile.MobileBenefitPackageService;
import com.tormeria.onlineoutpatient.core.service.remotecall.InternetHospitalDetailInfoService;
import com.tormeria.onlineoutpatient.core.utils.DateUtils;
import com.tormeria.onlineoutpatient.core.utils.HttpKit;
import com.tormeria.onlineoutpatient.core.utils.JsonUtil;
import com.tormeria.onlineoutpatient.core.utils.RedisUtil;
import com.tormeria.onlineoutpatient.core.utils.SignUtil;
import com.tormeria.onlineoutpatient.core.utils.StringUtil;
import com.tormeria.onlineoutpatient.core.utils.id.UUIDUtil;
import com.tormeria.onlineoutpatient.core.vo.HisDeptAndDocCodeVo;
import com.tormeria.onlineoutpatient.core.vo.MedicalNotifyReqVo;
import com.tormeria.onlineoutpatient.core.vo.OrderTaskVo;
import com.tormeria.onlineoutpatient.core.vo.PayNotifyResultVo;
import com.tormeria.onlineoutpatient.core.vo.PayReqInfoVo;
import com.tormeria.onlineoutpatient.core.vo.RequestPayByPackageVo;
import com.tormeria.onlineoutpatient.core.vo.RequestRefundVo;
import com.tormeria.onlineoutpatient.core.vo.ResPatientInformationVo;
import com.tormeria.onlineoutpatient.core.vo.UnregisterPayMethodReqVo;
import com.tormeria.onlineoutpatient.core.vo.UnregisterPayMethodResVo;
import com.tormeria.onlineoutpatient.core.vo.hisreqandresvo.PatientInfoVo;
import com.tormeria.onlineoutpatient.core.vo.hisreqandresvo.PreSettlementReqVo;
import com.tormeria.onlineoutpatient.core.vo.hisreqandresvo.RegisteredSaveResVo;
import com.tormeria.onlineoutpatient.core.vo.hisreqandresvo.RegistrationConfirmReqVo;
import com.tormeria.onlineoutpatient.core.vo.hisreqandresvo.RegistrationConfirmResVo;
import com.tormeria.onlineoutpatient.core.vo.hisreqandresvo.TransModelVo;
import com.tormeria.onlineoutpatient.core.vo.yibao.AliPayCreateOrderRequest;
import com.tormeria.onlineoutpatient.core.vo.yibao.AliPayExtendParamsEntrty;
import com.tormeria.onlineoutpatient.core.vo.yibao.AliPayMedicalRequesExtEntrty;
import com.tormeria.onlineoutpatient.core.vo.yibao.AlipayNotifyParam;
import com.tormeria.onlineoutpatient.core.vo.yibao.MedicalPaymentRequest;
import com.tormeria.onlineoutpatient.core.vo.yibao.QueryMedicalSettlementOrderRequest;
import com.tormeria.onlineoutpatient.core.vo.yibao.RefundOrderRequest;
import com.tormeria.onlineoutpatient.core.vo.yibao.RefundRequestContent;
import com.tormeria.onlineoutpatient.core.vo.yibao.ResultResponse;
import com.tormeria.onlineoutpatient.core.vo.yibao.TencentCreadOrderRequest;
import com.tormeria.onlineoutpatient.core.vo.yibao.TencentRefundRequest;
import com.tormeria.onlineoutpatient.core.vo.yibao.UndoOrderRequest;
import com.tormeria.onlineoutpatient.core.vo.yibao.YdBaseResponse;
import com.tormeria.onlineoutpatient.core.vo.yibao.YdCreadOrderResponse;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Holds no per-request state: every method loads the entities it needs. Repeated callbacks for one
 * order are told apart only by the order-status checks in payParamsInvalid and
 * refundParamsInvalid.
 */
@Service
public class PayCallBackServiceImpl implements PayCallBackService {

    private static final Logger log = LoggerFactory.getLogger(PayCallBackServiceImpl.class);

    /**
     * Supplies the gateway endpoints (payCallsNew, refundCallsNew, baseAddress), the product
     * description, and the pay and refund notify URL templates, which are filled with the merchant
     * app code through MessageFormat.
     */
    @Autowired
    private ProjProperties projProperties;

    @Autowired
    private OrderMapper orderMapper;

    @Autowired
    private AdmissionMapper admissionMapper;

    @Autowired
    private PayAsyncService payAsyncService;

    @Autowired
    private ServicepkgServiceOrderFeignClient servicepkgServiceOrderClient;

    /**
     * Used for order lookups by example entity; getOne here expects at most one row whose non-null
     * fields match the example.
     */
    @Autowired
    private BaseInquiryOrderServiceImpl baseInquiryOrderService;

    /**
     * Queues the delayed OrderTaskVo jobs after a payment; each job carries a type number and the
     * order XId.
     */
    @Autowired
    private OrderSender orderSender;

    @Autowired
    private InquiryMchCodeMapper inquiryMchCodeMapper;

    @Autowired
    private HisTemplateService hisTemplateService;

    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;

    @Autowired
    private PatientMapper patientMapper;

    /**
     * Holds pay and refund bills; refundCalls copies the order's pay bill into a new refund bill
     * the first time an order goes through that path.
     */
    @Autowired
    private ServicePayBillMapper servicePayBillMapper;

    @Autowired
    private InternetHospitalDetailInfoService internetHospitalDetailInfoService;

    @Autowired
    private UpdateOrderRecordService updateOrderRecordService;

    /**
     * Carries the medical settlement between calls. createMedicalOrder writes a serialized
     * UndoOrderRequest under "yb_" plus the order XId, and wechatPayMedical, wechatPayMedicalGn,
     * aliRefundMedical and tencentRefundMedical read it back.
     */
    @Autowired
    private RedisUtil redisUtil;

    @Autowired
    private MobileBenefitPackageService mobileBenefitPackageService;

    @Autowired
    private GnHisManagerService gnHisManagerService;

    /** 本服务的代理，包支付经它调用时事务才生效 */
    @Autowired
    @Lazy
    private PayCallBackService payCallBackService;

    /**
     * Success code of the medical-payment service replies, compared as a string against their code
     * field.
     */
    private static final String SUCCESS = "1";

    @Value("${outside.medical-url:https://testapi.medpay.example/medicare/}")
    private String MEDICAL_URL;


    /**
     * Base for the notify_url in the Tencent create-order requests; each caller appends its own
     * path segment without a leading slash.
     */
    @Value("${outside.notify-url:https://testapi.medpay.example/}")
    private String NOTIFY_URL;

    /**
     * Return URL passed unchanged into both Tencent create-order requests; the default is used
     * only when outside.return-url is unset.
     */
    @Value("${outside.return-url:https://xxxxx}")
    private String RETURN_URL;

    /**
     * Organ code of the non-GN Tencent medical path. createMedicalOrder fetches authorization and
     * insured-person data only when the request carries this code, and fund type 3 refunds use it.
     */
    private static final String ORGAN_CODE = "130188";//商户号

    /**
     * Organ code of the GN paths. It is used as is for fund type 4 payments and refunds, and with
     * "ZFB" appended for the aliPayMedical trade, the settlement query and aliRefundMedical.
     */
    private static final String GN_ORGAN_CODE = "360";//商户号


    /**
     * 支付回调，更新订单和就诊记录，HYT 医院挂号失败时退款
     *
     * @param dto
     * @return
     */
    @Override
    public BaseResponse<String> doWhilePayCallBack(ResponseNotifyRestVo dto) {
        // Matches the notification to an order by order sequence. payCalls and aliPayMedical send
        // the stored sequence as the out trade number, so a notification finds its order only
        // while that sequence is still the one stored.
        QueryWrapper<OrderEntity> queryWrapper = new QueryWrapper<>();
        OrderEntity wrapperEntity = new OrderEntity();
        wrapperEntity.setOrderSeq(dto.getOutTradeNo());
        queryWrapper.setEntity(wrapperEntity);
        OrderEntity orderInfo = baseInquiryOrderService.getOne(queryWrapper);
        // An unknown order is answered with a success response carrying "fail" rather than an
        // error. Callers must read the data string, not the success flag, to learn the outcome.
        if (orderInfo == null) {
            return BaseResponse.success("fail");
        }
        log.info("支付回调查询订单信息:{}", orderInfo.toString());
        if (payParamsInvalid(dto, orderInfo)) {
            return BaseResponse.success("fail");
        }
        // 更新支付信息
        orderInfo.setStatus(OrderStatusEnum.PAID.getValue());
        // The status becomes PAID before the admission is touched. Because payParamsInvalid
        // accepts only TOPAY orders, a repeated notification for the same trade is answered "fail"
        // and none of the steps below run twice.
        orderInfo.setBankTradeNo(dto.getTradeNo());
        orderInfo.setPaymentTime(dto.getPayTime());
        orderInfo.setPayMethod(dto.getPayChannel());
        orderInfo.setDealSeq(dto.getDealTradeNo());
        log.info("支付回调更新订单信息:{}", orderInfo.toString());
        // Writes the new status, bank trade number, pay time, channel and deal sequence; the
        // update count is not checked, so the admission step proceeds in any case.
        baseInquiryOrderService.updateById(orderInfo);
        // 更新就诊信息（添加预约候诊记录）
        AdmissionEntity admissionEntity = admissionMapper.queryAdmByOrderId(orderInfo.getXId());
        // An admission row must already exist for the order, because it is looked up here and not
        // created. The order's service time, counts and doctor name are copied onto it, and the
        // wait starts at the gateway's pay time.
        admissionEntity.setServTime(orderInfo.getServTime());
        admissionEntity.setStartTime(dto.getPayTime());
        admissionEntity.setTotalNum(orderInfo.getTotalNum());
        admissionEntity.setCurrentNum(orderInfo.getTotalNum());
        admissionEntity.setDoctorName(orderInfo.getDoctorName());
        // 预约订单的就诊结束时间设为排班结束时间，否则为一天后
        if (null != orderInfo.getScheduleDate()) {//判断是预约单
            // Only appointment admissions get the schedule date copied; immediate ones keep
            // whatever schedule date the row already holds.
            admissionEntity.setScheduleDate(orderInfo.getScheduleDate());
            // 拿到服务日期
            Date scheduleDate = orderInfo.getScheduleDate();
            // 转为字符串并拼接拿到数据库中拿到的结束时间点
            String scheduleDateStr = DateUtils.dateToSimpleString(scheduleDate);
            String scheduleEndTime = orderInfo.getScheduleEndTime();
            // Example: a schedule end time of "17:30" gives "<day> 17:30:00", where the day text
            // comes from DateUtils.dateToSimpleString. The end time must therefore be stored as
            // hours and minutes only, or the full-date parse below receives extra seconds.
            String newDateTimeStr = scheduleDateStr + " " + scheduleEndTime + ":00";
            // 转为Date，以便于插入数据库
            Date expirationDateTime = DateUtils.stringToFullDate(newDateTimeStr);
            // 预约订单状态设为待就诊
            admissionEntity.setStatus(AdmissionStatusEnum.WAIT_ADMISSION.getValue());
            admissionEntity.setEndTime(expirationDateTime);
        } else {
            // Immediate orders go straight to TO_BE_RECEIVED and stamp convertWaitTime with the
            // current moment, the start of their waiting period.
            admissionEntity.setEndTime(DateUtils.getDateAfter(new Date(), 1));
            admissionEntity.setStatus(AdmissionStatusEnum.TO_BE_RECEIVED.getValue());
            admissionEntity.setConvertWaitTime(new Date());
        }
        // Pause time starts at zero for every newly paid admission, and the organ id is taken from
        // the order's hospital.
        admissionEntity.setPauseTime(0L);
        admissionEntity.setOrganId(orderInfo.getHospitalId());
        log.info("支付回调添加就诊记录:{}", admissionEntity.toString());
        // The async follow-up runs only when at least one admission row was updated. A zero or
        // null count skips it but does not stop the delayed tasks or the HIS step below.
        Integer updateAdmissionRes = admissionMapper.updateById(admissionEntity);
        if (updateAdmissionRes != null && updateAdmissionRes > 0) {
            payAsyncService.asyncTask(orderInfo, admissionEntity);
        }

        // 预约就诊订单发起延迟任务
        if (null != orderInfo.getScheduleDate()) {
            // 发起延迟队列处理患者未点击'候诊报道接口'，提示患者去候诊
            OrderTaskVo orderTaskVo3 = new OrderTaskVo();
            // Appointments queue two delayed tasks, type 3 and then type 4; immediate orders queue
            // one type 2 task. All of them are keyed by the order XId.
            orderTaskVo3.setType(3);
            orderTaskVo3.setId(orderInfo.getXId());
            log.info("定时处理患者未点击'候诊报道接口'，提示患者去候诊，orderTaskVo3：{}", orderTaskVo3.toString());
            orderSender.sendDelay(orderTaskVo3);

            // 发起一个动态排班定时任务
            OrderTaskVo orderTaskVo4 = new OrderTaskVo();
            orderTaskVo4.setType(4);
            orderTaskVo4.setId(orderInfo.getXId());
            log.info("预约排班结束时间就诊订单处理orderTaskVo4：{}", orderTaskVo4.toString());
            orderSender.sendDelay(orderTaskVo4);


        } else {
            // 即时就诊订单发起延迟任务
            OrderTaskVo orderTaskVo2 = new OrderTaskVo();
            orderTaskVo2.setType(2);
            orderTaskVo2.setId(orderInfo.getXId());
            log.info("无排班订单预约结束时间订单处理 orderTaskVo2：{}", orderTaskVo2.toString());
            orderSender.sendDelay(orderTaskVo2);
        }

        log.info("支付回调成功");
        // The merchant code row and the patient are loaded after the order and admission are
        // saved. A missing patient returns an error, but the payment itself stays recorded.
        InquiryMchCodeEntity inquiryEntity = getInquiryMchCode(orderInfo.getAppCode(), orderInfo.getHospitalId());
        PatientEntity patientEntity = patientMapper.selectById(orderInfo.getPatientId());
        if (null == patientEntity) {
            return BaseResponse.error("患者不存在");
        }
        // HIS registration runs only for NOS orders whose app code and hospital map to a merchant
        // row with appCode HYT and a non-empty HIS URL. Every other order with a patient ends with
        // "success" here.
        if (orderInfo.getServType().equals(ServiceTypeEnum.NOS.getValue()) && null != inquiryEntity && StringUtils.isNotEmpty(inquiryEntity.getHisUrl()) && "HYT".equals(inquiryEntity.getAppCode())) {
            BaseResponse<String> hisResponse = HYTHis(dto, orderInfo, admissionEntity, patientEntity);
            // HYTHis returns null when no error needs reporting, which falls through to the
            // success reply. Any non-null response is passed back to the caller as is.
            if (hisResponse != null) {
                return hisResponse;
            }
        }

        return BaseResponse.success("success");
    }

    /**
     * Registers the paid NOS order in the HIS in two calls: a save that returns the clinic code
     * and invoice number, then a confirmation carrying the payment record. If either call fails,
     * it refunds through refundCalls and marks the admission REFUNDED_REFUSE. It returns null when
     * there is no error response to hand back.
     */
    private BaseResponse<String> HYTHis(ResponseNotifyRestVo dto, OrderEntity orderInfo, AdmissionEntity admissionEntity, PatientEntity patientEntity) {
        log.info("回调中调用his开始时间：{}" + System.currentTimeMillis());
        // The HIS department and doctor codes come from the internet-hospital service by the
        // order's department id and doctor id. Without them, registration is not attempted and no
        // refund is made.
        HisDeptAndDocCodeVo hisDeptAndDocCode = internetHospitalDetailInfoService.getHisDeptAndDocCode(orderInfo.getDeptId().toString(), orderInfo.getDoctorId());
        if (null == hisDeptAndDocCode) {
            return BaseResponse.error("医生服务调用出错");
        }
        PreSettlementReqVo preSettlementReqVo = getPreSettlementRequest(orderInfo, patientEntity, hisDeptAndDocCode);
        log.info("挂号保存入参:" + preSettlementReqVo.toString());
        // The save counts as successful only with result "1"; a null reply or any other value
        // takes the refund branch at the bottom.
        RegisteredSaveResVo registeredSaveResVo = hisTemplateService.registeredSave(preSettlementReqVo);
        if (null != registeredSaveResVo && registeredSaveResVo.getResult().equals("1")) {
            log.info("registeredSaveResVo:" + registeredSaveResVo.toString());
            OrderEntity order = new OrderEntity();
            order.setXId(orderInfo.getXId());
            order.setClinicCode(registeredSaveResVo.getClinicCode());
            order.setInvoiceNo(registeredSaveResVo.getInvoiceNo());
            // Only the clinic code and invoice number are written, through a sparse entity holding
            // just the id. MyBatis-Plus skips null fields by default, so the other order columns
            // keep their saved values.
            orderMapper.updateById(order);
            log.info("order:" + JSON.toJSONString(order));
            RegistrationConfirmReqVo registrationConfirmReqVo = new RegistrationConfirmReqVo();
            // The confirmation identifies the patient by medical number and the registration by
            // the clinic code just saved, with the order's own cost and pay mode "WX".
            registrationConfirmReqVo.setCarNo(patientEntity.getMedicalNO());
            registrationConfirmReqVo.setClino(order.getClinicCode());
            registrationConfirmReqVo.setInvoiceNo(registeredSaveResVo.getInvoiceNo());
            registrationConfirmReqVo.setCost(orderInfo.getOwnCost());
            registrationConfirmReqVo.setPayMode("WX");
            // The raw notification JSON in notifyResultStr is parsed to recover appid, mch id,
            // nonce, sign, openid, trade type, bank type and transaction id for the HIS record.
            PayNotifyResultVo payNotifyReqVO = JSON.parseObject(dto.getNotifyResultStr(), PayNotifyResultVo.class);
            log.info("payNotifyReqVO:" + JSON.toJSONString(payNotifyReqVO));
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String paymentTime = simpleDateFormat.format(orderInfo.getPaymentTime());
            // Own cost is converted to the smallest currency unit by multiplying by 100 without
            // rescaling, so "25.5" becomes 2550.0 and "25.50" becomes 2550.00. That text is what
            // appears twice in transInfo.
            BigDecimal bigDecimal = new BigDecimal(orderInfo.getOwnCost());
            BigDecimal ownCost = bigDecimal.multiply(new BigDecimal(100));
            // transInfo is a pipe-separated positional record: fixed status words, the
            // notification's pay fields, the amount, the deal sequence, an empty field, the
            // payment time as yyyyMMddHHmmss, the invoice and medical numbers, and fixed flags.
            // Adding or moving a field shifts every later position.
            String transInfo = "SUCCESS|OK|" + payNotifyReqVO.getAppid() + "|" + payNotifyReqVO.getMchId() + "|"
                    + payNotifyReqVO.getNonceStr() + "|" + payNotifyReqVO.getSign() + "|SUCCESS|"
                    + payNotifyReqVO.getOpenid() + "|" + payNotifyReqVO.getIsSubscribe() + "|" + payNotifyReqVO.getTradeType() + "|" + payNotifyReqVO.getBankType() + "|"
                    + ownCost + "|" + payNotifyReqVO.getFeeType() + "|" + payNotifyReqVO.getTransactionId() + "|"
                    + orderInfo.getDealSeq() + "||" + paymentTime + "|SUCCESS|" + ownCost + "|1|" + registeredSaveResVo.getInvoiceNo() + "|" + patientEntity.getMedicalNO() + "|0|1";
            registrationConfirmReqVo.setTransInfo(transInfo);
            RegistrationConfirmResVo registrationConfirmResVo = hisTemplateService.registrationConfirmation(registrationConfirmReqVo);
            // A null confirmation or result "-1" triggers a refund of the whole order; any other
            // result is treated as confirmed.
            if (null == registrationConfirmResVo || registrationConfirmResVo.getResult().equals("-1")) {
                //挂号确认失败 进行退款，退号
                log.info("挂号确认失败");
                RequestRefundVo requestRefundVo = new RequestRefundVo();
                requestRefundVo.setOrderId(orderInfo.getXId());
                // refundCalls is given only the order id, so it reloads the order and takes
                // whichever refund branch the order's fund type and pay method select. Only a null
                // or unsuccessful response stops here.
                BaseResponse refundResponse = refundCalls(requestRefundVo);
                if (null == refundResponse || !refundResponse.isSuccess()) {
                    log.info("挂号确认失败,退款失败");
                    return BaseResponse.error("退款失败");
                }
                AdmissionEntity admission = new AdmissionEntity();
                admission.setStatus(AdmissionStatusEnum.REFUNDED_REFUSE.getValue());
                admission.setXId(admissionEntity.getXId());
                // A partial admission entity carries only the id and the new status. Success is
                // judged by the returned count equalling the value of WhetherEnum.ALLOW; anything
                // else reports the status update as failed even though the refund has already gone
                // out.
                Integer update = admissionMapper.update(admission);
                if (!update.equals(WhetherEnum.ALLOW.getValue())) {
                    log.info("挂号成功,退款成功,退号成功,就诊状态更新失败");
                    return BaseResponse.error("就诊状态更新失败");
                }

            }
            log.info("挂号确认成功");
        } else {
            log.info("挂号保存调用失败");
            //挂号保存调用失败 进行退款，退号
            RequestRefundVo requestRefundVo = new RequestRefundVo();
            requestRefundVo.setOrderId(orderInfo.getXId());
            BaseResponse refundResponse = refundCalls(requestRefundVo);
            if (null == refundResponse || !refundResponse.isSuccess()) {
                log.info("挂号保存调用失败,退款失败");
                return BaseResponse.error("退款失败");
            }
            AdmissionEntity admission = new AdmissionEntity();
            admission.setStatus(AdmissionStatusEnum.REFUNDED_REFUSE.getValue());
            admission.setXId(admissionEntity.getXId());
            Integer update = admissionMapper.update(admission);
            if (!update.equals(WhetherEnum.ALLOW.getValue())) {
                log.info("挂号失败,退款成功,就诊状态更新失败");
                return BaseResponse.error("就诊状态更新失败");
            }

            return BaseResponse.error("挂号保存调用失败");
        }
        // Reached after a confirmed registration, or after a failed confirmation whose refund and
        // status update both succeeded.
        return null;
    }

    /**
     * Builds the registration-save request from the patient and the HIS codes. transNO and
     * bankTransNO get fresh UUIDs on each call, so a retried save is sent with a new transaction
     * identity. Registration level, noon, type and machine values are fixed literals.
     */
    private PreSettlementReqVo getPreSettlementRequest(OrderEntity orderInfo, PatientEntity patientEntity, HisDeptAndDocCodeVo hisDeptAndDocCode) {
        PreSettlementReqVo preSettlementReqVo = new PreSettlementReqVo();
        PatientInfoVo patientInfoVo = new PatientInfoVo();
        patientInfoVo.setBirthDay(patientEntity.getBirthDates());
        patientInfoVo.setCardNO(patientEntity.getMedicalNO());
        // Gender here and hospFlag below are turned into strings with toString, so both must be
        // non-null on the patient and on the order.
        patientInfoVo.setSex(patientEntity.getGender().toString());
        patientInfoVo.setPhone(patientEntity.getAccountPhone());
        patientInfoVo.setName(patientEntity.getPatientName());
        patientInfoVo.setPactCode(patientEntity.getPactCode());
        patientInfoVo.setIdCard(patientEntity.getIdcard());
        patientInfoVo.setAddress(patientEntity.getAddress());

        TransModelVo transModelVo = new TransModelVo();
        transModelVo.setMachineNO("byhl");
        transModelVo.setTransNO(UUIDUtil.getUUID());
        transModelVo.setBankTransNO(UUIDUtil.getUUID());

        preSettlementReqVo.setTransModelVo(transModelVo);
        preSettlementReqVo.setPatientInfoVo(patientInfoVo);
        preSettlementReqVo.setDeptCode(hisDeptAndDocCode.getDeptCode());
        preSettlementReqVo.setDoctCode(hisDeptAndDocCode.getDoctorCode());
        preSettlementReqVo.setDoctName(hisDeptAndDocCode.getDoctorName());
        preSettlementReqVo.setDeptName(hisDeptAndDocCode.getDeptName());
        preSettlementReqVo.setRegLeve("16");
        preSettlementReqVo.setNoonID("0");
        preSettlementReqVo.setRegType("0");
        preSettlementReqVo.setRegLeveName("互联网复诊号");
        preSettlementReqVo.setFundType(patientEntity.getFundType());
        preSettlementReqVo.setHospFlag(orderInfo.getHospFlag().toString());
        // The mark number comes from the patient's card number, while fund type and mark type both
        // reuse the patient's fund type; pay type is the name of the WX enum constant.
        preSettlementReqVo.setMarkNO(patientEntity.getCardNo());
        preSettlementReqVo.setMarkType(patientEntity.getFundType());
        preSettlementReqVo.setNoonID("0");
        preSettlementReqVo.setOrderID("");
        preSettlementReqVo.setSchemaID("");
        preSettlementReqVo.setPayType(PayTypeEnum.WX.name());
        return preSettlementReqVo;
    }

    /**
     * 退款回调，更新订单状态，HYT 医院回写退号支付方式
     *
     * @param dto
     * @return
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public BaseResponse<String> callbackRefundPaySuccess(ResponseNotifyRestVo dto) {
        // Runs in a transaction that rolls back on any exception. Returning an error response does
        // not roll back, so the REFUNDED status written below stays even when the HIS
        // unregistration fails.
        log.info("退款回调doWhilePayCallBack dto :{}", JsonUtil.convertObject(dto));

        // Looks up the order by the notification's out trade number. refundParamsInvalid handles a
        // null result and answers "fail" inside a success response, the same convention as the pay
        // callback.
        OrderEntity orderInfo = getOrderByOrderSeq(dto.getOutTradeNo());
        if (refundParamsInvalid(dto, orderInfo)) {
            return BaseResponse.success("fail");
        }
        log.info("退款回调更新订单信息:{}", orderInfo.toString());
        log.info("退款时间:{}" + dto.getRefundTime());
        // The order is marked REFUNDED with the gateway's refund time. Since refundParamsInvalid
        // also admits REFUNDED orders, a repeated notification rewrites the same status and time.
        orderInfo.setStatus(OrderStatusEnum.REFUNDED.getValue());
        orderInfo.setRefundTime(dto.getRefundTime());
        orderMapper.updateOrderEntity(orderInfo);
        log.info("退款回调成功:{}", "success");


        // HIS unregistration needs all of these: NOS service type, an existing patient, a clinic
        // code from an earlier HIS registration, and a HYT merchant row with a HIS URL. An order
        // without a clinic code was never registered, so nothing is undone there.
        PatientEntity patientEntity = patientMapper.selectById(orderInfo.getPatientId());
        InquiryMchCodeEntity inquiryEntity = getInquiryMchCode(orderInfo.getAppCode(), orderInfo.getHospitalId());
        if (orderInfo.getServType().equals(ServiceTypeEnum.NOS.getValue()) && patientEntity != null && StringUtils.isNotEmpty(orderInfo.getClinicCode()) && null != inquiryEntity && StringUtils.isNotEmpty(inquiryEntity.getHisUrl()) && "HYT".equals(inquiryEntity.getAppCode())) {
            // HYTRefund returns true on failure, so a true result means the unregistration did not
            // go through.
            if (HYTRefund(dto, orderInfo)) {
                return BaseResponse.error("退号回写支付方式");
            }
        }

        return BaseResponse.success("success");
    }

    /**
     * Tells the HIS to unregister the clinic visit and to record the refund payment. It returns
     * true when the call failed (null reply or result "-1") and false on success.
     */
    private boolean HYTRefund(ResponseNotifyRestVo dto, OrderEntity orderInfo) {
        // 退号接口

        UnregisterPayMethodReqVo unregisterPayMethodReqVo = new UnregisterPayMethodReqVo();
        // The notification nests a second JSON document in reqInfo, which holds the refund-side
        // fields: refund numbers, refund fee, receiving account, total fee, transaction number and
        // out trade number. Both levels must parse for transInfo to be built.
        PayNotifyResultVo payNotifyReqVO = JSON.parseObject(dto.getNotifyResultStr(), PayNotifyResultVo.class);
        log.info("payNotifyReqVO:" + JSON.toJSONString(payNotifyReqVO));
        PayReqInfoVo payReqInfoVo = JSON.parseObject(payNotifyReqVO.getReqInfo(), PayReqInfoVo.class);
        log.info("payReqInfoVo:" + JSON.toJSONString(payReqInfoVo));
        BigDecimal bigDecimal = new BigDecimal(orderInfo.getOwnCost());
        BigDecimal multiply = bigDecimal.multiply(new BigDecimal(100));
        String sign = "";
        // A missing sign is sent as an empty field instead of the text "null", keeping the pipe
        // positions of transInfo intact.
        if (StringUtils.isNotEmpty(payNotifyReqVO.getSign())) {
            sign = payNotifyReqVO.getSign();
        }
        // Positional pipe-separated record for the HIS; empty fields between consecutive pipes
        // keep each value in its slot. The refund fee and total fee are taken from reqInfo as
        // sent, not from the order's cost.
        String transInfo =  "SUCCESS|OK|" + "SUCCESS|||" + "SUCCESS|" + payNotifyReqVO.getAppid() + "|" + payNotifyReqVO.getMchId() + "|" +
                payNotifyReqVO.getNonceStr() + "|" + payReqInfoVo.getOutRefundNo() + "||" +
                payReqInfoVo.getRefundFee() + "|" + payReqInfoVo.getRefundId() + "|" +
                payReqInfoVo.getRefundRecvAccout() + "|" + sign + "|" + payReqInfoVo.getTotalFee() + "|" + payReqInfoVo.getTransactionId() + "|" + payReqInfoVo.getOutTradeNo() + "||";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String format = simpleDateFormat.format(orderInfo.getPaymentTime());
        unregisterPayMethodReqVo.setTransInfo(transInfo);
        unregisterPayMethodReqVo.setClinicCode(orderInfo.getClinicCode());
        // HYT退号接口
        UnregisterPayMethodResVo unregisterPayMethodResVo = hisTemplateService.unregisterPayMethod(unregisterPayMethodReqVo);
        if (null == unregisterPayMethodResVo || unregisterPayMethodResVo.getResult().equals("-1")) {
            //退号失败
            log.info("退号回写支付方式失败");
            return true;
        }
        log.info("退号回写支付方式成功");
        return false;
    }

    /**
     * Returns true when the pay notification must be ignored: no order, an order sequence that
     * differs from outTradeNo, an amount mismatch, or an order not in TOPAY. The TOPAY check is
     * what makes repeated notifications harmless.
     */
    private boolean payParamsInvalid(ResponseNotifyRestVo dto, OrderEntity orderInfo) {
        if (orderInfo == null) {
            log.error("未查询到该订单,支付系统交易编号={},业务系统交易编号={}", dto.getOutTradeNo());
            return true;
        }
        // 2.2 验证参数是否一致
        if (!orderInfo.getOrderSeq().equals(dto.getOutTradeNo())) {
            log.error("订单信息与回调参数不匹配,订单={},回调参数={}", orderInfo.toString(), dto.toString());
            return true;
        }
        // NOS orders with an own cost are checked against that cost, and all other orders against
        // payAmount. compareTo ignores scale, so "25.5" equals a notified 25.50; a NOS order with
        // an empty own cost falls back to payAmount.
        if (orderInfo.getServType().equals(ServiceTypeEnum.NOS.getValue()) && StringUtils.isNotEmpty(orderInfo.getOwnCost())) {
            BigDecimal bigDecimal = new BigDecimal(orderInfo.getOwnCost());
            if (0 != bigDecimal.compareTo(dto.getTotalAmount())) {
                log.error("订单金额与支付金额不匹配,订单={},回调参数={}", orderInfo.toString(), dto.toString());
                return true;
            }
        }else{
            if (0 != orderInfo.getPayAmount().compareTo(dto.getTotalAmount())) {
                log.error("订单金额与支付金额不匹配,订单={},回调参数={}", orderInfo.toString(), dto.toString());
                return true;
            }
        }

        // 2.3 判断订单状态
        if (OrderStatusEnum.TOPAY.getValue().intValue() != orderInfo.getStatus().intValue()) {
            log.error("doWhilePayCallBack 订单状态异常,订单非待支付状态!:{}", orderInfo.getStatus());
            return true;
        }
        return false;
    }

    /**
     * Finds the merchant code row for an app code and hospital, expecting at most one row for the
     * pair. doWhilePayCallBack and callbackRefundPaySuccess treat a null result as "no HIS step".
     */
    private InquiryMchCodeEntity getInquiryMchCode(String appCode, String hospitalId) {
        QueryWrapper wrapper = new QueryWrapper();
        InquiryMchCodeEntity inquiryMchCodeEntity = new InquiryMchCodeEntity();
        inquiryMchCodeEntity.setAppCode(appCode);
        inquiryMchCodeEntity.setHospitalId(hospitalId);
        log.info("inquiryMchCodeEntity:{}" + inquiryMchCodeEntity.toString());
        wrapper.setEntity(inquiryMchCodeEntity);
        return inquiryMchCodeMapper.selectOne(wrapper);
    }

    /**
     * Same checks as payParamsInvalid, except that the order must be PAID or already REFUNDED, so
     * a refund notification is accepted again after the first one set REFUNDED.
     */
    private boolean refundParamsInvalid(ResponseNotifyRestVo dto, OrderEntity orderInfo) {
        if (orderInfo == null) {
            log.error("未查询到该订单,支付系统交易编号={},业务系统交易编号={}", dto.getOutTradeNo());
            return true;
        }
        // 2.2 验证参数是否一致
        if (!orderInfo.getOrderSeq().equals(dto.getOutTradeNo())) {
            log.error("订单信息与回调参数不匹配,订单={},回调参数={}", orderInfo.toString(), dto.toString());
            return true;
        }
        if (orderInfo.getServType().equals(ServiceTypeEnum.NOS.getValue()) && StringUtils.isNotEmpty(orderInfo.getOwnCost())) {
            BigDecimal bigDecimal = new BigDecimal(orderInfo.getOwnCost());
            if (0 != bigDecimal.compareTo(dto.getTotalAmount())) {
                log.error("订单金额与退款金额不匹配,订单={},回调参数={}", orderInfo.toString(), dto.toString());
                return true;
            }
        }else {
            if (0 != orderInfo.getPayAmount().compareTo(dto.getTotalAmount())) {
                log.error("订单金额与退款金额不匹配,订单={},回调参数={}", orderInfo.toString(), dto.toString());
                return true;
            }
        }


        // 2.3 判断订单状态
        if (!(OrderStatusEnum.PAID.getValue().equals(orderInfo.getStatus()) || OrderStatusEnum.REFUNDED.getValue().equals(orderInfo.getStatus()))) {
            log.error("----------doWhilePayCallBack 订单状态异常,订单非已支付或者退款中状态!-------------:{}", orderInfo);
            return true;
        }
        return false;
    }

    /**
     * Builds a fresh admission carrying the order's hospital, order, patient and doctor fields,
     * service type and medical record id. Status, times and the admission id are left unset for
     * the caller.
     */
    private AdmissionEntity createAdmissionEntity(OrderEntity orderInfo) {
        AdmissionEntity entity = new AdmissionEntity();
        entity.setOrganId(orderInfo.getHospitalId());
        entity.setOrderId(orderInfo.getXId());
        entity.setPatientId(orderInfo.getPatientId());
        entity.setDoctorId(orderInfo.getDoctorId());
        entity.setDoctorName(orderInfo.getDoctorName());
        entity.setDoctorType(orderInfo.getDoctorType());
        entity.setServType(orderInfo.getServType());
        entity.setMedicalRecordId(orderInfo.getMedicalRecordId());
        return entity;
    }

    /**
     * 支付宝 微信 包创建订单
     *
     * @param payCreateOrderVo
     * @return
     */
    @Override
    public BaseResponse payCalls(PayCreateOrderVo payCreateOrderVo) {
        // An admission already marked EXPIRED blocks payment before the order is even read; a
        // missing admission does not block here.
        QueryWrapper<AdmissionEntity> admWrapper = new QueryWrapper<>();
        AdmissionEntity admissionEntity = new AdmissionEntity();
        admissionEntity.setOrderId(payCreateOrderVo.getOrderId());
        admWrapper.setEntity(admissionEntity);
        AdmissionEntity admission = admissionMapper.selectOne(admWrapper);
        if (null != admission && AdmissionStatusEnum.EXPIRED.getValue().equals(admission.getStatus())) {
            return BaseResponse.error("超过预约时间,订单已失效");
        }

        // Missing or CANCEL orders are refused before any payment request is built.
        OrderEntity orderEntity = orderMapper.findById(payCreateOrderVo.getOrderId());
        if (null == orderEntity) {
            return BaseResponse.error("未查询到订单信息");
        }
        if (OrderStatusEnum.CANCEL.getValue().equals(orderEntity.getStatus())) {
            return BaseResponse.error("订单已失效");
        }
        log.info("orderEntity:{}" + orderEntity.toString());
        //更新订单的资金类型 2=支付宝医保 3、4=微信医保
        orderEntity.setFundType(payCreateOrderVo.getFundType());

        // 如果是支付宝小程序，则走支付宝支付
        if (Objects.equals("2", orderEntity.getFundType())) {
            // Fund type "2" goes to aliPayMedical, and "3" and "4" go to the two Tencent medical
            // paths. These return before payMethod is set and before the gateway signing below,
            // and each one saves the new fund type only through its own order update.
            return aliPayMedical(orderEntity, payCreateOrderVo.getMedicalPaycallReqVo());
        } else if (Objects.equals("3", orderEntity.getFundType())) {
            return wechatPayMedical(orderEntity, payCreateOrderVo.getMedicalPaycallReqVo());
        }else if (Objects.equals("4", orderEntity.getFundType())) {
            return wechatPayMedicalGn(orderEntity, payCreateOrderVo.getMedicalPaycallReqVo());
        }

        // For the remaining fund types, the chosen channel is stored with the new fund type before
        // the request is built, so it stays saved even if the gateway call later fails.
        orderEntity.setPayMethod(payCreateOrderVo.getPayChannel());
        orderMapper.updateById(orderEntity);

        RequestCreateOrderVo requestCreateOrderVo = new RequestCreateOrderVo();
        // 用户使用的是包中的会诊余额支付
        if (payCreateOrderVo.getPayChannel().equals(PayChannelEnum.PACKAGE.getPayChannel())) {
            RequestPayByPackageVo requestPayByPackageVo = new RequestPayByPackageVo();
            requestPayByPackageVo.setOrderId(payCreateOrderVo.getOrderId());
            requestPayByPackageVo.setPackageId(Long.parseLong(payCreateOrderVo.getPayType()));
            requestPayByPackageVo.setServerType(payCreateOrderVo.getServerType());
            // Package payments are routed through the injected proxy so that the @Transactional
            // setting on payByPackage applies. The pay type field carries the package id here and
            // must parse as a long; for example "42" gives package 42.
            return payCallBackService.payByPackage(requestPayByPackageVo);
        }else if((payCreateOrderVo.getPayChannel().equals(PayChannelEnum.WECHAT.getPayChannel())||
                payCreateOrderVo.getPayChannel().equals(PayChannelEnum.ALIPAY.getPayChannel()))&&
                payCreateOrderVo.getPayType().equals(WeChatPayTypeEnum.JSAPI.getDisplay())
                ){
            //微信JSAPI支付--小程序支付
            requestCreateOrderVo.setUserSign(payCreateOrderVo.getUserSign());
        }
        //支付渠道 微信 支付宝
        requestCreateOrderVo.setPayChannel(payCreateOrderVo.getPayChannel());
        //支付类型
        requestCreateOrderVo.setPayType(payCreateOrderVo.getPayType());
        // A merchant code row is required for the app code and hospital; its app code fills the
        // notify URL template sent to the gateway.
        QueryWrapper queryWrapper = new QueryWrapper();
        InquiryMchCodeEntity inquiryMchCodeEntity = new InquiryMchCodeEntity();
        inquiryMchCodeEntity.setAppCode(orderEntity.getAppCode());
        inquiryMchCodeEntity.setHospitalId(orderEntity.getHospitalId());
        log.info("inquiryMchCodeEntity:{}" + inquiryMchCodeEntity.toString());
        queryWrapper.setEntity(inquiryMchCodeEntity);
        InquiryMchCodeEntity entity = inquiryMchCodeMapper.selectOne(queryWrapper);
        if (null == entity) {
            return BaseResponse.error("该医院的商户号未配置，请在数据库中配置商户号");
        }
        log.info("entity:{}" + entity.toString());
        // 支付服务编码  appCode_医院名首字_ 服务类型
        String serviceCode = orderEntity.getAppCode() + "_" + StringUtil.toFirstChar(orderEntity.getHospitalName()) + "_" + ServiceTypeEnum.getCode(orderEntity.getServType());
        requestCreateOrderVo.setServiceCode(serviceCode);
        //支付系统交易编号 生成订单是生成
        requestCreateOrderVo.setOutTradeNo(orderEntity.getOrderSeq());
        //订单金额
        requestCreateOrderVo.setActuallyAmount(orderEntity.getPayAmount());
        //订单金额
        requestCreateOrderVo.setTotalAmount(orderEntity.getPayAmount());
        //订单描述
        requestCreateOrderVo.setProductInfo(projProperties.getProductInfo());
        //商品描述
        requestCreateOrderVo.setProductInfo(projProperties.getProductInfo());
        // 通知地址 appcode
        requestCreateOrderVo.setPayNotifyUrl(MessageFormat.format(projProperties.getPayNotifyUrl(), entity.getAppCode()));
        //随机串
        requestCreateOrderVo.setNonceStr(SignUtil.getNonceStr());
        // 通过数据库配置的商户信息设置
        QueryWrapper merchantConfigWrapper = new QueryWrapper();
        // The merchant config is chosen by app code, hospital, business code and pay channel. The
        // business code is "ZHJYJF" when the request's fund type is that value and the
        // service-type code otherwise, so one hospital can hold separate keys per service and
        // channel.
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = new ServiceMerchantConfigEntity();
        serviceMerchantConfigEntity.setAppCode(orderEntity.getAppCode());
        serviceMerchantConfigEntity.setHospitalId(orderEntity.getHospitalId());
        if("ZHJYJF".equals(payCreateOrderVo.getFundType())){
            serviceMerchantConfigEntity.setBizSysSeq("ZHJYJF");
        }else {
            serviceMerchantConfigEntity.setBizSysSeq(ServiceTypeEnum.getCode(orderEntity.getServType()));
        }
        serviceMerchantConfigEntity.setApplyName(payCreateOrderVo.getPayChannel());
        merchantConfigWrapper.setEntity(serviceMerchantConfigEntity);
        log.info("查询支付配置表入参:{}" + serviceMerchantConfigEntity.toString());
        // Without a matching config the method returns null, not an error response, and no request
        // is sent.
        ServiceMerchantConfigEntity serviceMerchantConfig = serviceMerchantConfigMapper.selectOne(merchantConfigWrapper);
        if (serviceMerchantConfig == null) {
            log.info("未在数据库中配置支付应用code");
            return null;
        }
        log.info("查询支付配置表出参serviceMerchantConfig:{}" + serviceMerchantConfig.toString());
        // 申请号
        requestCreateOrderVo.setApplyCode(serviceMerchantConfig.getMerchantSeq());
        // 商户号
        requestCreateOrderVo.setMchCode(serviceMerchantConfig.getMerchantSeq());
        // 签名
        Map<String, String> map = SignUtil.getKeyAndValue(requestCreateOrderVo);
        log.info("获取的map为：{}" + JSON.toJSONString(map));
        // Signing happens after every other field is set, so a field changed after this point
        // would not be covered by the signature. The same config's applyKey signs the request, and
        // its merchantSeq fills both the apply code and the merchant code.
        String sign = SignUtil.createSign(map, serviceMerchantConfig.getApplyKey());
        requestCreateOrderVo.setSign(sign);
        String url = projProperties.getPayCallsNew();
        try {
            // The gateway's JSON reply is mapped straight to BaseResponse and returned, and
            // network or parse failures become a fixed error response. The order stays TOPAY until
            // the pay notification reaches doWhilePayCallBack.
            String result = HttpKit.jsonPost(url, JSON.toJSONString(requestCreateOrderVo));
            BaseResponse baseResponse = JSONObject.toJavaObject(JSONObject.parseObject(result), BaseResponse.class);
            log.info("baseResponse:{}" + JSON.toJSONString(baseResponse));
            return baseResponse;
        } catch (Exception e) {
            log.error("调用支付接口失败" + e.getMessage());
            return BaseResponse.error("调用支付接口失败");
        }
    }

    /**
     * 退款
     *
     * @param requestRefundVo
     * @return
     */
    @Override
    public BaseResponse refundCalls(RequestRefundVo requestRefundVo) {
        // Refund branches are tried in a fixed order: benefit-package admissions first, then
        // medical fund types 2, 3 and 4, then package-balance payments, and last the signed
        // gateway refund. The first matching branch returns.
        QueryWrapper<OrderEntity> orderWrapper = new QueryWrapper<>();
        OrderEntity wrapperEntity = new OrderEntity();
        wrapperEntity.setXId(requestRefundVo.getOrderId());
        orderWrapper.setEntity(wrapperEntity);
        OrderEntity orderEntity = orderMapper.selectOne(orderWrapper);
        // The order is expected to exist and to have an admission row; the admission is found by
        // the order's XId.
        AdmissionEntity admissionEntity = admissionMapper.queryAdmByOrderId(orderEntity.getXId());
        // Admissions paid with a benefit package are refunded through MobileBenefitPackageService
        // and marked REFUNDED at once, with no gateway call and no refund bill.
        if (StringUtils.isNotEmpty(admissionEntity.getPackageId())) {
            ResultData<Object> resultData = mobileBenefitPackageService.refundBenefitService(orderEntity, admissionEntity.getPackageId());
            if (!resultData.isSuccess()) {
                return BaseResponse.error(resultData.getMsg());
            }
            orderEntity.setStatus(OrderStatusEnum.REFUNDED.getValue());
            orderEntity.setRefundTime(new Date());
            orderMapper.updateOrderEntity(orderEntity);
            return BaseResponse.success();
        }else if (StringUtils.isEmpty(orderEntity.getBillRefundId())) {
            // 复制支付账单生成退款账单（重试退款时沿用已有的退款账单）
            ServicePayBillEntity payBillEntity=servicePayBillMapper.selectById(orderEntity.getBillPayId());
            // First refund attempt only: the pay bill is copied field by field into a new refund
            // bill with its own UUID and fresh timestamps, and the order is linked to it before
            // the insert. Later attempts find billRefundId set and skip this.
            ServicePayBillEntity refundBillEntity=new ServicePayBillEntity();
            BeanUtils.copyProperties(payBillEntity,refundBillEntity);
            refundBillEntity.setId(UUIDUtil.getUUID());
            refundBillEntity.setCreateTime(new Date());
            refundBillEntity.setUpdateTime(new Date());
            orderEntity.setBillRefundId(refundBillEntity.getId());
            orderMapper.updateById(orderEntity);
            servicePayBillMapper.insert(refundBillEntity);
        }
        log.info("orderEntity:{}" + orderEntity.toString());
        PatientEntity patientEntity = patientMapper.selectById(orderEntity.getPatientId());
        InquiryMchCodeEntity inquiryEntity = getInquiryMchCode(orderEntity.getAppCode(), orderEntity.getHospitalId());

        // 医保订单走医保退款
        if (Objects.equals(orderEntity.getFundType(), "2")) {
            // Medical fund types need the payAuthNo from the mini-program; without it the refund
            // is refused before any remote call.
            if (StringUtils.isBlank(requestRefundVo.getPayAuthNo())) {
                return BaseResponse.error("医保订单暂时只支持小程序退款，请前往小程序授权退款");
            }
            // aliRefundMedical reports failure by throwing BusinessException, which leaves this
            // method. Reaching the next line means the refund service accepted the refund and the
            // order is already REFUNDED.
            aliRefundMedical(orderEntity, requestRefundVo.getPayAuthNo());
            return BaseResponse.success("退款成功");
        } else if (Objects.equals(orderEntity.getFundType(), "3")) {
            if (StringUtils.isBlank(requestRefundVo.getPayAuthNo())) {
                return BaseResponse.error("医保订单暂时只支持小程序退款，请前往小程序授权退款");
            }
            // tencentRefundMedical gets the organ code that matches the fund type: ORGAN_CODE for
            // "3" and GN_ORGAN_CODE for "4". A failed refund surfaces as its BusinessException.
            if(tencentRefundMedical(orderEntity, requestRefundVo, ORGAN_CODE)){
                return BaseResponse.success("退款成功");
            }else{
                return BaseResponse.error("退款失败");
            }
        } else if (Objects.equals(orderEntity.getFundType(), "4")) {
            if (StringUtils.isBlank(requestRefundVo.getPayAuthNo())) {
                return BaseResponse.error("医保订单暂时只支持小程序退款，请前往小程序授权退款");
            }
            if(tencentRefundMedical(orderEntity, requestRefundVo, GN_ORGAN_CODE)){
                return BaseResponse.success("退款成功");
            }else{
                return BaseResponse.error("退款失败");
            }

        }

        // 用户使用的是包中的会诊余额支付
        if (orderEntity.getPayMethod().equals(PayChannelEnum.PACKAGE.getPayChannel())) {
            OnlineOutpatientUsageReqVo outpatientUsageReqVo = new OnlineOutpatientUsageReqVo();
            // The package id is recovered from dealSeq, which payByPackage wrote as
            // "<packageId>_<millis>". For example, "42_<millis>" splits to "42" and parses to 42.
            outpatientUsageReqVo.setId(Long.parseLong(orderEntity.getDealSeq().split("_")[0]));
            BaseResponse baseResponse = null;
            // 如果是会诊包
            if (ServerTypeEnum.ONLINE_CONSULTATION.getValue().equals(requestRefundVo.getServerType())) {
                // The request's server type decides whether online-consultation or follow-up usage
                // is given back; a failed increase returns an error and leaves the order status
                // unchanged.
                baseResponse = servicepkgServiceOrderClient.increaseOnlineOutpatientUsage(outpatientUsageReqVo);
                log.info("服务包退款结果：{}", baseResponse.toString());
                if (!baseResponse.isSuccess()) {
                    return BaseResponse.error("在线问诊服务包退款失败");
                }
            }
            // 如果是复诊包
            if (ServerTypeEnum.FOLLOW_UP.getValue().equals(requestRefundVo.getServerType())) {
                baseResponse = servicepkgServiceOrderClient.increaseFollowUpOutpatientUsage(outpatientUsageReqVo);
                log.info("服务包退款结果：{}", baseResponse.toString());
                if (!baseResponse.isSuccess()) {
                    return BaseResponse.error("复诊开药服务包退款失败");
                }
            }
            // The order is marked REFUNDED locally without waiting for any refund notification,
            // and the usage service's response is returned as is.
            orderEntity.setStatus(OrderStatusEnum.REFUNDED.getValue());
            orderEntity.setRefundTime(new Date());
            orderMapper.updateOrderEntity(orderEntity);
            return baseResponse;
        }

        // Gateway refund: the pay channel, out trade number and deal sequence recorded at payment
        // identify the trade. Refund amount equals total amount, so the whole payAmount is
        // returned.
        RequestRefundOrderVo requestRefundOrderVo = new RequestRefundOrderVo();
        //支付时填入的是什么就是什么
        requestRefundOrderVo.setPayChannel(orderEntity.getPayMethod());
        QueryWrapper queryWrapper = new QueryWrapper();
        InquiryMchCodeEntity inquiryMchCodeEntity = new InquiryMchCodeEntity();
        inquiryMchCodeEntity.setAppCode(orderEntity.getAppCode());
        inquiryMchCodeEntity.setHospitalId(orderEntity.getHospitalId());
        log.info("inquiryMchCodeEntity:{}" + inquiryMchCodeEntity.toString());
        queryWrapper.setEntity(inquiryMchCodeEntity);
        // A merchant code row is required; its app code fills the refund notify URL template.
        InquiryMchCodeEntity entity = inquiryMchCodeMapper.selectOne(queryWrapper);
        if (null == entity) {
            return BaseResponse.error("该医院的商户号未配置，请在数据库中配置商户号");
        }
        log.info("entity:{}" + entity.toString());
        //支付系统交易编号
        requestRefundOrderVo.setOutTradeNo(orderEntity.getOrderSeq());
        //业务系统交易编号
        requestRefundOrderVo.setDealTradeNo(orderEntity.getDealSeq());
        //订单金额
        requestRefundOrderVo.setRefundAmount(orderEntity.getPayAmount());
        //订单金额
        requestRefundOrderVo.setTotalAmount(orderEntity.getPayAmount());
        //随机串
        requestRefundOrderVo.setNonceStr(SignUtil.getNonceStr());
        // 退款回调
        requestRefundOrderVo.setRefundNotifyUrl(MessageFormat.format(projProperties.getRefundNotifyUrl(), entity.getAppCode()));

        QueryWrapper merchantConfigWrapper = new QueryWrapper();
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = new ServiceMerchantConfigEntity();
        serviceMerchantConfigEntity.setAppCode(orderEntity.getAppCode());
        serviceMerchantConfigEntity.setHospitalId(orderEntity.getHospitalId());
        // The business code is chosen from the order's stored fund type, as in payCalls. The
        // refund is therefore signed with the config that signed the payment, as long as fund
        // type, service type and pay method are unchanged.
        if("ZHJYJF".equals(orderEntity.getFundType())){
            serviceMerchantConfigEntity.setBizSysSeq("ZHJYJF");
        }else {
            serviceMerchantConfigEntity.setBizSysSeq(ServiceTypeEnum.getCode(orderEntity.getServType()));
        }
        serviceMerchantConfigEntity.setApplyName(orderEntity.getPayMethod());
        merchantConfigWrapper.setEntity(serviceMerchantConfigEntity);
        log.info("退款中查询支付配置表入参:{}" + serviceMerchantConfigEntity.toString());
        // A missing config returns null rather than an error response.
        ServiceMerchantConfigEntity serviceMerchantConfig = serviceMerchantConfigMapper.selectOne(merchantConfigWrapper);
        if (serviceMerchantConfig == null) {
            log.info("未在数据库中配置支付应用code");
            return null;
        }
        log.info("退款中查询支付配置表出参serviceMerchantConfigEntity:{}" + serviceMerchantConfigEntity.toString());
        // 申请号
        requestRefundOrderVo.setApplyCode(serviceMerchantConfig.getMerchantSeq());
        // 商户号
        requestRefundOrderVo.setMchCode(serviceMerchantConfig.getMerchantSeq());
        // 签名
        Map<String, String> map = SignUtil.getKeyAndValue(requestRefundOrderVo);
        log.info("获取的map为：{}" + JSON.toJSONString(map));
        String sign = SignUtil.createSign(map, serviceMerchantConfig.getApplyKey());
        requestRefundOrderVo.setSign(sign);
        String url = projProperties.getRefundCallsNew();
        try {
            // This branch does not change the order status; REFUNDED is set later by
            // callbackRefundPaySuccess when it handles the refund notification.
            String result = HttpKit.jsonPost(url, JSON.toJSONString(requestRefundOrderVo));
            BaseResponse baseResponse = JSONObject.toJavaObject(JSONObject.parseObject(result), BaseResponse.class);
            log.info("baseResponse:{}" + JSON.toJSONString(baseResponse));
            return baseResponse;
        } catch (Exception e) {
            log.error("调用退款接口失败" + e.getMessage());
            return BaseResponse.error("调用退款接口失败");
        }
    }

    /**
     * 包支付
     *
     * @param requestPayByPackageVo
     * @return
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public BaseResponse payByPackage(RequestPayByPackageVo requestPayByPackageVo) {
        // The order is loaded before the server type is checked, but each branch verifies that it
        // exists before spending a use, so a missing order never consumes package usage. An
        // unknown server type returns an error before any change.
        OrderEntity orderEntity = getOrderById(requestPayByPackageVo.getOrderId());
        OnlineOutpatientUsageReqVo outpatientUsageReqVo = new OnlineOutpatientUsageReqVo();
        outpatientUsageReqVo.setId(requestPayByPackageVo.getPackageId());
        // 如果是会诊单支付
        if (ServerTypeEnum.ONLINE_CONSULTATION.getValue().equals(requestPayByPackageVo.getServerType())) {
            if (null == orderEntity) {
                return BaseResponse.error("在线问诊订单不存在");
            }
            // Usage is decreased remotely before the local order is touched; a failed decrease
            // returns an error and nothing local is written.
            BaseResponse baseResponse = servicepkgServiceOrderClient.decreaseOnlineOutpatientUsage(outpatientUsageReqVo);
            if (!baseResponse.isSuccess()) {
                return BaseResponse.error("在线问诊服务包使用失败");
            }
        } else if (ServerTypeEnum.FOLLOW_UP.getValue().equals(requestPayByPackageVo.getServerType())) {
            // 如果是复诊单支付
            if (null == orderEntity) {
                return BaseResponse.error("复诊开药订单不存在");
            }
            BaseResponse baseResponse = servicepkgServiceOrderClient.decreaseFollowUpOutpatientUsage(outpatientUsageReqVo);
            if (!baseResponse.isSuccess()) {
                return BaseResponse.error("复诊开药服务包使用失败");
            }
        } else {
            return BaseResponse.error("未找到相关服务包信息");
        }
        // 更新订单
        orderEntity.setPayMethod(PayChannelEnum.PACKAGE.getPayChannel());
        orderEntity.setStatus(OrderStatusEnum.PAID.getValue());
        // dealSeq becomes "<packageId>_<current millis>", for example "42_<millis>", and
        // refundCalls splits it on "_" to get 42 back. The bank trade number below keeps the bare
        // package id.
        orderEntity.setDealSeq(requestPayByPackageVo.getPackageId().toString() + "_" + System.currentTimeMillis());
        // 设置支付时间
        orderEntity.setPaymentTime(new Date());
        orderEntity.setBankTradeNo(requestPayByPackageVo.getPackageId().toString());
        orderMapper.updateOrderEntity(orderEntity);
        // 更新就诊信息
        AdmissionEntity admissionEntity = admissionMapper.queryAdmByOrderId(orderEntity.getXId());

        // Same admission rules as in doWhilePayCallBack: appointments end at the schedule end time
        // and wait in WAIT_ADMISSION, and immediate orders end a day later in TO_BE_RECEIVED.
        // Unlike there, pause time, counts and service time are not set here.
        if (null != orderEntity.getScheduleDate()) {
            // 设置就诊结束时间
            Date scheduleDate = orderEntity.getScheduleDate();// 服务日期
            String scheduleDateStr = DateUtils.dateToSimpleString(scheduleDate);
            String scheduleEndTime = orderEntity.getScheduleEndTime();// 服务结束时间
            String newDateTimeStr = scheduleDateStr + " " + scheduleEndTime + ":00";
            Date expirationDateTime = DateUtils.stringToFullDate(newDateTimeStr);
            admissionEntity.setEndTime(expirationDateTime);
            admissionEntity.setStatus(AdmissionStatusEnum.WAIT_ADMISSION.getValue());
        } else {
            admissionEntity.setEndTime(DateUtils.getDateAfter(new Date(), 1));
            admissionEntity.setConvertWaitTime(new Date());
            admissionEntity.setStatus(AdmissionStatusEnum.TO_BE_RECEIVED.getValue());
        }

        log.info("支付回调添加就诊记录:{}", admissionEntity.toString());
        Integer updateAdmissionRes = admissionMapper.updateById(admissionEntity);
        if (updateAdmissionRes != null && updateAdmissionRes > 0) {
            // 支付成功后的异步处理
            payAsyncService.asyncTask(orderEntity, admissionEntity);
        }

        // 预约就诊订单发起延迟任务
        if (null != orderEntity.getScheduleDate()) {
            // 发起延迟队列处理患者未点击'候诊报道接口'，提示患者去候诊
            OrderTaskVo orderTaskVo3 = new OrderTaskVo();
            // The delayed tasks match the pay callback: types 3 and 4 for appointments, type 2
            // otherwise, all keyed by the order XId.
            orderTaskVo3.setType(3);
            orderTaskVo3.setId(orderEntity.getXId());
            log.info("定时处理患者未点击'候诊报道接口'，提示患者去候诊，orderTaskVo3：{}", orderTaskVo3.toString());
            orderSender.sendDelay(orderTaskVo3);

            // 发起一个动态排班定时任务
            OrderTaskVo orderTaskVo4 = new OrderTaskVo();
            orderTaskVo4.setType(4);
            orderTaskVo4.setId(orderEntity.getXId());
            log.info("预约排班结束时间就诊订单处理orderTaskVo4：{}", orderTaskVo4.toString());
            orderSender.sendDelay(orderTaskVo4);
        } else {
            // 即时就诊订单发起延迟任务
            OrderTaskVo orderTaskVo2 = new OrderTaskVo();
            orderTaskVo2.setType(2);
            orderTaskVo2.setId(orderEntity.getXId());
            log.info("无排班订单预约结束时间订单处理 orderTaskVo2：{}", orderTaskVo2.toString());
            orderSender.sendDelay(orderTaskVo2);
        }
        log.info("服务包支付成功");
        return BaseResponse.success("success");
    }

    /**
     * Loads an order by its order sequence through getOne; the refund notification uses it.
     */
    private OrderEntity getOrderByOrderSeq(String orderSeq) {
        QueryWrapper<OrderEntity> queryWrapper = new QueryWrapper<>();
        OrderEntity wrapperEntity = new OrderEntity();
        wrapperEntity.setOrderSeq(orderSeq);
        queryWrapper.setEntity(wrapperEntity);
        return baseInquiryOrderService.getOne(queryWrapper);
    }

    /**
     * Loads an order by XId through getOne; payByPackage uses it.
     */
    private OrderEntity getOrderById(String id) {
        QueryWrapper<OrderEntity> queryWrapper = new QueryWrapper<>();
        OrderEntity wrapperEntity = new OrderEntity();
        wrapperEntity.setXId(id);
        queryWrapper.setEntity(wrapperEntity);
        return baseInquiryOrderService.getOne(queryWrapper);
    }

    /**
     * Prepares a medical-insurance settlement order. For ORGAN_CODE requests it first exchanges
     * the qrcode for a pay authorization and reads the insured person's data. It then posts the
     * settlement with the HIS department and doctor codes, stores the returned cost split on the
     * order, and caches the pay order id and token in Redis for the payment and refund steps. Any
     * failure is rethrown as RuntimeException.
     */
    @Override
    public BaseResponse<YdCreadOrderResponse> createMedicalOrder(MedicalPayDto param) {
        try {
            if (ORGAN_CODE.equals(param.getOrganCode())) {
                //获取授权信息
                UserQueryResponse userQueryResponse = getNoSecretUserInfo(param);
                // The exchanged pay_auth_no overwrites any value from the caller and is also the
                // value the cached UndoOrderRequest will carry.
                param.setPayAuthNo(userQueryResponse.getPay_auth_no());

                //获取参保信息
                YbPatientInfoResponse ybPatientInfoResponse = getPatientInfo(param);
                // Only the first insurance record is used; an empty insuinfo list fails here and
                // ends in the RuntimeException below.
                Insuinfo insuinfo = ybPatientInfoResponse.getInsuinfo().get(0);
                BaseinfoEntity baseinfo = ybPatientInfoResponse.getBaseinfo();

                param.setInsutype(insuinfo.getInsutype());
                param.setInsuplcAdmdvs(insuinfo.getInsuplc_admdvs());
                param.setPsnType(insuinfo.getPsn_type());

                param.setPsnName(baseinfo.getPsn_name());
                param.setPsnNo(baseinfo.getPsn_no());
                // The treatment area follows the insured place: "369900" is kept as is, and any
                // other insured place becomes "360100".
                if ("369900".equals(insuinfo.getInsuplc_admdvs())) {
                    param.setMdtrtareaAdmvs("369900");
                } else {
                    param.setMdtrtareaAdmvs("360100");
                }
            }

            // For other organ codes, the caller must already have set the insurance fields on
            // param. The order is read by id and must exist, as must its patient.
            OrderEntity orderEntity = orderMapper.selectById(param.getOrderId());
            //insutype insuplc_admdvs mdtrt_area_admvs uld_latlnt 前端传值

            MedicalPaymentRequest medicalPaymentRequest = new MedicalPaymentRequest();
            medicalPaymentRequest.setOrganCode(param.getOrganCode());
            medicalPaymentRequest.setInsuplc_admdvs(param.getInsuplcAdmdvs());
            medicalPaymentRequest.setMdtrtarea_admvs(param.getMdtrtareaAdmvs());
            medicalPaymentRequest.setUldLatlnt(param.getUldLatlnt());
            medicalPaymentRequest.setInsutype(param.getInsutype());
            HisDeptAndDocCodeVo hisDeptAndDocCode = internetHospitalDetailInfoService.getHisDeptAndDocCode(String.valueOf(orderEntity.getDeptId()), orderEntity.getDoctorId());
            medicalPaymentRequest.setDeptCode(hisDeptAndDocCode.getDeptCode());
            medicalPaymentRequest.setDeptName(hisDeptAndDocCode.getDeptName());
            medicalPaymentRequest.setDoctorCode(hisDeptAndDocCode.getDoctorCode());
            medicalPaymentRequest.setDoctorName(hisDeptAndDocCode.getDoctorName());
            PatientEntity patientEntity = patientMapper.selectById(orderEntity.getPatientId());
            medicalPaymentRequest.setMdtrt_cert_no(patientEntity.getIdcard());
            medicalPaymentRequest.setPsn_name(param.getPsnName());//用户授权信息（人员姓名）
            medicalPaymentRequest.setPsn_no(param.getPsnNo());//用户授权信息（人员编号）
            medicalPaymentRequest.setOpenid(param.getOpenId());
            medicalPaymentRequest.setPay_auth_no(param.getPayAuthNo());//用户授权信息(支付授权码)
            medicalPaymentRequest.setPsnType(param.getPsnType());//人员类别
            medicalPaymentRequest.setIpt_otp_no(orderEntity.getXId());//门诊/住院号
            medicalPaymentRequest.setChrgBchno(orderEntity.getXId());//收费批次号
            // The total is payAmount as text, and the begin time is the order's creation time. The
            // diagnosis and drug lists each carry a single "1" entry, and the inspection list is
            // empty.
            medicalPaymentRequest.setMedfeeSumamt(String.valueOf(orderEntity.getPayAmount()));//医疗费用总金额
            medicalPaymentRequest.setBegntime(DateUtils.dateToFullString(orderEntity.getXCreateTime()));//开始时间 xxxx-yy-mm hh:mm:ss
            List<String> diseinfoList = new ArrayList<>();
            diseinfoList.add("1");
            medicalPaymentRequest.setDiseinfoList(diseinfoList);
            List<String> drugsList = new ArrayList<>();
            drugsList.add("1");
            medicalPaymentRequest.setDrugsList(drugsList);
            List<String> inspectList = new ArrayList<>();
            medicalPaymentRequest.setInspectList(inspectList);
            log.info("医保下单url：{}", projProperties.getBaseAddress() + UrlConstants.YB_CREATE_ORDER);
            log.info("医保下单param：{}", JSON.toJSONString(medicalPaymentRequest));
            // hutool's HttpUtil.post takes the timeout in milliseconds, so 450000 allows up to 450
            // seconds for the settlement reply.
            String respStr = HttpUtil.post(projProperties.getBaseAddress() + UrlConstants.YB_CREATE_ORDER, JSON.toJSONString(medicalPaymentRequest), 450000);
            log.info("医保下单出参：{}", JSON.toJSONString(respStr));
            ResultResponse<YdBaseResponse<YdCreadOrderResponse>> response = JSON.parseObject(respStr, new TypeReference<ResultResponse<YdBaseResponse<YdCreadOrderResponse>>>() {

            });
            // The returned split fills the order's cost columns with the total fee,
            // personal-account part, fund part and own-pay part. The Tencent paths later convert
            // these same columns to cents, so they must be decimal strings.
            YdCreadOrderResponse data = response.getBody().getData();
            orderEntity.setTotCost(data.getFeeSumamt());
            orderEntity.setPayCost(data.getPsnAcctPay());
            orderEntity.setPubCost(data.getFundPay());
            orderEntity.setOwnCost(data.getOwnPayAmt());
            orderMapper.updateById(orderEntity);
            // The undo request bundles what later steps need: ID number, insured place, pay order
            // id, pay token, user name, organ code and pay authorization, with ID type "01".
            UndoOrderRequest undoOrderRequest = new UndoOrderRequest();
            undoOrderRequest.setIdNo(patientEntity.getIdcard());
            undoOrderRequest.setIdType("01");
            undoOrderRequest.setInsuplc_admdvs(param.getInsuplcAdmdvs());
            undoOrderRequest.setPayOrdId(data.getPayOrdId());
            undoOrderRequest.setPayToken(data.getPayToken());
            undoOrderRequest.setUserName(patientEntity.getPatientName());
            undoOrderRequest.setOrganCode(param.getOrganCode());
            undoOrderRequest.setExtData("");
            undoOrderRequest.setPayAuthNo(param.getPayAuthNo());
            // Running this method again for the same order overwrites the entry, so the later
            // payment and refund steps read whichever settlement was cached last.
            redisUtil.set("yb_" + orderEntity.getXId(), JSONObject.toJSONString(undoOrderRequest));
            return BaseResponse.success(data);

        } catch (Exception e) {
            log.error("请求医保下单失败" + e);
            throw new RuntimeException(e);
        }
    }


    // 调用微信支付服务
    private BaseResponse wechatPayMedicalGn(OrderEntity orderEntity, MedicalPaycallReqVo medicalPaycallReqVo) {
        // Reads the settlement cached by createMedicalOrder; this path assumes that call has
        // already run for the same order.
        String data = redisUtil.get("yb_" + orderEntity.getXId());
        //设置订单seq id
        orderEntity.setOrderSeq(UUIDUtil.generateViewId());
        // A new order sequence is generated and saved on every attempt, before the patient check
        // and the remote call, so a failed or abandoned attempt still leaves the sequence changed.
        orderMapper.updateById(orderEntity);

        //查数据库患者信息
        ResPatientInformationVo patientById = patientMapper.getPatientById(orderEntity.getPatientId());
        if (Objects.isNull(patientById)) {
            return BaseResponse.error("患者信息不存在");
        }

        UndoOrderRequest undoOrderRequest = JSONObject.parseObject(data, UndoOrderRequest.class);
        // 请求微信小程序支付服务
        TencentCreadOrderResponse response = new TencentCreadOrderResponse();
        try {
            TencentCreadOrderRequest tencentCreadOrderRequest = new TencentCreadOrderRequest();
            tencentCreadOrderRequest.setGmt_out_create(DateFormatUtils.format(new Date(), "yyyyMMddHHmmss"));

            // The GN variant sends the order XId as hospital trade number and serial number, and
            // takes the ID card from the patient table. wechatPayMedical uses the new order
            // sequence and the ID card stored on the order instead.
            tencentCreadOrderRequest.setOrganCode(GN_ORGAN_CODE);

            tencentCreadOrderRequest.setOrder_type(TencentOrderTypeEnum.INTREG_PAY.getValue());
            tencentCreadOrderRequest.setBody(TencentOrderTypeEnum.INTREG_PAY.getDesc());
            tencentCreadOrderRequest.setOpenid(medicalPaycallReqVo.getOpenId());
            tencentCreadOrderRequest.setNonce_str(SignUtil.getNonceStr());
            tencentCreadOrderRequest.setConsume_type("0");
            tencentCreadOrderRequest.setHosp_out_trade_no(orderEntity.getXId());
            // 费用总额（单位：分）
            tencentCreadOrderRequest.setTotal_fee(new BigDecimal(orderEntity.getTotCost()).movePointRight(2).setScale(0, RoundingMode.HALF_UP).toPlainString());
            // Amounts go out in cents, rounded half up after shifting two places: own cost
            // "12.345" becomes "1235" and "25.5" becomes "2550". The total fee above is converted
            // from totCost the same way.
            String cash_fee = new BigDecimal(orderEntity.getOwnCost()).movePointRight(2).setScale(0, RoundingMode.HALF_UP).toPlainString();
            tencentCreadOrderRequest.setCash_fee(cash_fee);
            // A zero cash part selects the pure-insurance pay type and anything else the
            // cash-plus-insurance type; for example, own cost "0.00" gives cash_fee "0" and
            // MEDICAL_INSURANCE.
            if(new BigDecimal(cash_fee).signum() == 0){
                tencentCreadOrderRequest.setPay_type(TencentPayTypeEnum.MEDICAL_INSURANCE.getValue());
            }else {
                tencentCreadOrderRequest.setPay_type(TencentPayTypeEnum.CASH_MEDICAL_INSURANCE.getValue());
            }
            tencentCreadOrderRequest.setAllow_fee_change("0");
            // The notify path is appended to NOTIFY_URL: this variant uses the GNYFY segment,
            // while wechatPayMedical uses the NCZK segment.
            tencentCreadOrderRequest.setNotify_url(NOTIFY_URL+"GNYFY/netinquiry/pay/tencentNotify");
            tencentCreadOrderRequest.setReturn_url(RETURN_URL);
            // 医保支付金额（单位：分）
            tencentCreadOrderRequest.setInsurance_fee(new BigDecimal(orderEntity.getPayCost()).add(new BigDecimal(orderEntity.getPubCost())).movePointRight(2).setScale(0, RoundingMode.HALF_UP).toPlainString());
            tencentCreadOrderRequest.setUser_card_type("1");//1=身份证
            tencentCreadOrderRequest.setUser_card_no(patientById.getIdcard());
            // The user name comes from the cached settlement, not from the patient row loaded
            // above.
            tencentCreadOrderRequest.setUser_name(undoOrderRequest.getUserName());
            tencentCreadOrderRequest.setIs_dept("4");// 4 是线上挂号
            tencentCreadOrderRequest.setCash_add_fee("0");
            tencentCreadOrderRequest.setSerial_no(orderEntity.getXId());
            RequestContent requestContent = new RequestContent();
            requestContent.setPayOrdId(undoOrderRequest.getPayOrdId());
            requestContent.setPayAuthNo(undoOrderRequest.getPayAuthNo());
            // Settlement coordinates are sent as the fixed "0,0"; the pay order id and the
            // authorization come from the cached settlement.
            requestContent.setSetlLatlnt("0,0");
            tencentCreadOrderRequest.setRequest_content(requestContent);


            //调用支付服务生成支付请求信息
            log.info("GN微信医保统一下单请求url是:{}=========请求参数是:{}", MEDICAL_URL + UrlConstants.YB_TENCENT_CREADORDER_URL, JSON.toJSONString(tencentCreadOrderRequest));
            String respStr = com.tormeria.framework.utils.HttpKit.jsonPost(MEDICAL_URL + UrlConstants.YB_TENCENT_CREADORDER_URL, JSON.toJSONString(tencentCreadOrderRequest));
            log.info("GN微信医保统一下单的响应结果是:{}", respStr);
            TypeReference<ResultResponse<TencentCreadOrderResponse>> typeReference = new TypeReference<ResultResponse<TencentCreadOrderResponse>>(TencentCreadOrderResponse.class) {
            };
            //返回创单数据
            ResultResponse<TencentCreadOrderResponse> tencentCreadOrderResponse = JSON.parseObject(respStr, typeReference.getType());
            String code = tencentCreadOrderResponse.getCode();
            // Success needs code "1" and a body; the reply handed back carries the order sequence
            // generated above.
            if (SUCCESS.equals(code) && !Objects.isNull(tencentCreadOrderResponse.getBody())) {
                response = tencentCreadOrderResponse.getBody();
                response.setOrderId(orderEntity.getOrderSeq());

                return BaseResponse.success(response);
            } else {
                // On a service error, the reply's own msg text is passed to the caller; a reply
                // without msg throws and ends in the generic error below.
                return BaseResponse.error(JSON.parseObject(respStr).get("msg").toString());
            }
        } catch (Exception e) {
            // Exceptions are logged and answered with a fixed error; the new order sequence saved
            // earlier is not reverted.
            log.error("GN调用医保统一支付服务失败:{}", e.getMessage(), e);
        }
        return BaseResponse.error("调用医保统一支付服务失败");
    }

    // 调用微信支付服务
    private BaseResponse wechatPayMedical(OrderEntity orderEntity, MedicalPaycallReqVo medicalPaycallReqVo) {
        // Same flow as wechatPayMedicalGn but under ORGAN_CODE and without the patient check; the
        // cached settlement must be present.
        String data = redisUtil.get("yb_" + orderEntity.getXId());
        //设置订单seq id
        orderEntity.setOrderSeq(UUIDUtil.generateViewId());
        orderMapper.updateById(orderEntity);
        UndoOrderRequest undoOrderRequest = JSONObject.parseObject(data, UndoOrderRequest.class);
        // 请求微信小程序支付服务
        TencentCreadOrderResponse response = new TencentCreadOrderResponse();
        try {
            TencentCreadOrderRequest tencentCreadOrderRequest = new TencentCreadOrderRequest();
            tencentCreadOrderRequest.setGmt_out_create(DateFormatUtils.format(new Date(), "yyyyMMddHHmmss"));
            tencentCreadOrderRequest.setOrganCode(ORGAN_CODE);
            tencentCreadOrderRequest.setOrder_type(TencentOrderTypeEnum.INTREG_PAY.getValue());
            tencentCreadOrderRequest.setBody(TencentOrderTypeEnum.INTREG_PAY.getDesc());
            tencentCreadOrderRequest.setOpenid(medicalPaycallReqVo.getOpenId());
            tencentCreadOrderRequest.setNonce_str(SignUtil.getNonceStr());
            tencentCreadOrderRequest.setConsume_type("0");
            // Here the fresh order sequence is the hospital trade number, so each attempt reaches
            // the service as a different trade.
            tencentCreadOrderRequest.setHosp_out_trade_no(orderEntity.getOrderSeq());
            // 费用总额（单位：分）
            tencentCreadOrderRequest.setTotal_fee(new BigDecimal(orderEntity.getTotCost()).movePointRight(2).setScale(0, RoundingMode.HALF_UP).toPlainString());
            // Cents conversion rounds half up after shifting two places. With a personal-account
            // cost of 10.00 and a fund cost of 15.50, the insurance fee below is "2550", and a
            // cash_fee of "0" selects the pure-insurance pay type.
            String cash_fee = new BigDecimal(orderEntity.getOwnCost()).movePointRight(2).setScale(0, RoundingMode.HALF_UP).toPlainString();
            tencentCreadOrderRequest.setCash_fee(cash_fee);
            if(new BigDecimal(cash_fee).signum() == 0){
                tencentCreadOrderRequest.setPay_type(TencentPayTypeEnum.MEDICAL_INSURANCE.getValue());
            }else {
                tencentCreadOrderRequest.setPay_type(TencentPayTypeEnum.CASH_MEDICAL_INSURANCE.getValue());
            }
            tencentCreadOrderRequest.setAllow_fee_change("0");
            tencentCreadOrderRequest.setNotify_url(NOTIFY_URL+"NCZK/netinquiry/pay/tencentNotify");
            tencentCreadOrderRequest.setReturn_url(RETURN_URL);
            // 医保支付金额（单位：分）
            tencentCreadOrderRequest.setInsurance_fee(new BigDecimal(orderEntity.getPayCost()).add(new BigDecimal(orderEntity.getPubCost())).movePointRight(2).setScale(0, RoundingMode.HALF_UP).toPlainString());
            tencentCreadOrderRequest.setUser_card_type("1");//1=身份证
            // The ID card is taken from the order row here, not from the patient table.
            tencentCreadOrderRequest.setUser_card_no(orderEntity.getIdCard());
            tencentCreadOrderRequest.setUser_name(undoOrderRequest.getUserName());
            tencentCreadOrderRequest.setIs_dept("4");// 4 是线上挂号
            tencentCreadOrderRequest.setCash_add_fee("0");
            tencentCreadOrderRequest.setSerial_no(orderEntity.getOrderSeq());
            RequestContent requestContent = new RequestContent();
            requestContent.setPayOrdId(undoOrderRequest.getPayOrdId());
            requestContent.setPayAuthNo(undoOrderRequest.getPayAuthNo());
            requestContent.setSetlLatlnt("0,0");
            tencentCreadOrderRequest.setRequest_content(requestContent);


            //调用支付服务生成支付请求信息
            log.info("微信医保统一下单请求url是:{}=========请求参数是:{}", MEDICAL_URL + UrlConstants.YB_TENCENT_CREADORDER_URL, JSON.toJSONString(tencentCreadOrderRequest));
            String respStr = com.tormeria.framework.utils.HttpKit.jsonPost(MEDICAL_URL + UrlConstants.YB_TENCENT_CREADORDER_URL, JSON.toJSONString(tencentCreadOrderRequest));
            log.info("微信医保统一下单的响应结果是:{}", respStr);
            TypeReference<ResultResponse<TencentCreadOrderResponse>> typeReference = new TypeReference<ResultResponse<TencentCreadOrderResponse>>(TencentCreadOrderResponse.class) {
            };
            //返回创单数据
            ResultResponse<TencentCreadOrderResponse> tencentCreadOrderResponse = JSON.parseObject(respStr, typeReference.getType());
            String code = tencentCreadOrderResponse.getCode();
            if (SUCCESS.equals(code) && !Objects.isNull(tencentCreadOrderResponse.getBody())) {
                response = tencentCreadOrderResponse.getBody();
                response.setOrderId(orderEntity.getOrderSeq());
                return BaseResponse.success(response);
            } else {
                return BaseResponse.error(JSON.parseObject(respStr).get("msg").toString());
            }
        } catch (Exception e) {
            log.error("调用医保统一支付服务失败:{}", e.getMessage(), e);
        }
        return BaseResponse.error("调用医保统一支付服务失败");
    }


    // 调用支付宝支付服务
    private BaseResponse aliPayMedical(OrderEntity orderEntity, MedicalPaycallReqVo medicalPaycallReqVo) {
        // Creates the aliPayMedical trade. It copies matching fields from the request, adds the
        // medical extension with the payer's card and authorization, and posts the trade with a
        // fresh order sequence that is saved before the call.
        String orderSeq = UUIDUtil.generateViewId();
        //设置支付宝下单的入参
        AliPayCreateOrderRequest aliPayCreateOrderRequest = new AliPayCreateOrderRequest();
        // copyProperties fills only properties whose names and types match on both classes; the
        // setters below then set the trade number, amount, subject and product code explicitly.
        BeanUtils.copyProperties(medicalPaycallReqVo, aliPayCreateOrderRequest);
        AliPayExtendParamsEntrty aliPayExtendParamsEntrty = new AliPayExtendParamsEntrty();

        // The extension marks the trade as insurance-paid with "T" and leaves the service provider
        // id empty; medical_request_content stays an empty JSON object.
        aliPayExtendParamsEntrty.setSys_service_provider_id("");
        aliPayExtendParamsEntrty.setIsInsurancePay("T");
        //设置医保下单请求入参
        aliPayExtendParamsEntrty.setMedical_card_inst_id(medicalPaycallReqVo.getMedical_card_inst_id());
        aliPayExtendParamsEntrty.setMedical_card_id(medicalPaycallReqVo.getMedical_card_id());
        JSONObject medicalRequestContent = new JSONObject();
        aliPayExtendParamsEntrty.setMedical_request_content(medicalRequestContent);
        AliPayMedicalRequesExtEntrty aliPayMedicalRequesExtEntrty = new AliPayMedicalRequesExtEntrty();
        //entry的入参
        aliPayMedicalRequesExtEntrty.setBill_no(medicalPaycallReqVo.getPayOrdId());
        // The pay order id from the medical settlement serves as both bill number and serial
        // number, and the new order sequence ties the extension to the outer trade.
        aliPayMedicalRequesExtEntrty.setSerial_no(medicalPaycallReqVo.getPayOrdId());
        aliPayMedicalRequesExtEntrty.setOut_trade_no(orderSeq);
        aliPayMedicalRequesExtEntrty.setGmt_out_create(DateUtils.dateToFullString(new Date()));
        aliPayMedicalRequesExtEntrty.setPay_auth_no(medicalPaycallReqVo.getPay_auth_no());
        aliPayMedicalRequesExtEntrty.setChinfo("gjydzf");
        aliPayMedicalRequesExtEntrty.setIndustry("HOSPITAL");
        aliPayMedicalRequesExtEntrty.setScene("TREATMENT");
        aliPayMedicalRequesExtEntrty.setInsurance_pay_scene("APPOINTMENT");
        // 设置支付宝下单ext请求参数
        aliPayExtendParamsEntrty.setMedical_request_ext(aliPayMedicalRequesExtEntrty);
        aliPayCreateOrderRequest.setExtend_params(aliPayExtendParamsEntrty);
        //设置订单号
        aliPayCreateOrderRequest.setOut_trade_no(orderSeq);
        //订单金额
        aliPayCreateOrderRequest.setTotal_amount(orderEntity.getPayAmount());
        //订单描述
        aliPayCreateOrderRequest.setSubject(projProperties.getProductInfo());
        //销售产品码
        aliPayCreateOrderRequest.setProduct_code("QUICK_MSECURITY_PAY");
        aliPayCreateOrderRequest.setOrganCode(GN_ORGAN_CODE + "ZFB");
        // The trade expires 30 minutes after creation, formatted by DateUtils.dateToFullString.
        aliPayCreateOrderRequest.setTime_expire(DateUtils.dateToFullString(DateUtils.dateAddMinutes(new Date(), 30)));
        // The notify URL uses the same pay notify template as the gateway payment in payCalls,
        // filled with the order's app code.
        aliPayCreateOrderRequest.setNotifyUrl(MessageFormat.format(projProperties.getPayNotifyUrl(), orderEntity.getAppCode()));
        //保存支付宝下单的产生的订单号
        orderEntity.setOrderSeq(orderSeq);
        // The sequence is saved before the remote call, so a failed call still leaves the new
        // sequence on the order. medicalCallbackWhilePaySuccess queries by this stored sequence.
        orderMapper.updateById(orderEntity);
        String url = projProperties.getBaseAddress() + UrlConstants.YB_ALIPAY_PAY;

        try {
            //调用支付服务生成支付请求信息
            String result = HttpKit.jsonPost(url, JSON.toJSONString(aliPayCreateOrderRequest));
            // The body of the service reply is returned inside a success response; exceptions
            // become BusinessException.
            ResultResponse response = JSON.parseObject(result, ResultResponse.class);
            return BaseResponse.success(response.getBody());
        } catch (Exception e) {
            log.error("请求支付宝支付失败" + e.getMessage());
            throw new BusinessException("请求支付宝支付失败");
        }
    }

    /**
     * Handles the asynchronous trade notification by flattening its form parameters and logging
     * whether tradeStatus is TRADE_SUCCESS. It changes no order, since order updates happen in
     * medicalCallbackWhilePaySuccess, and it answers "success" on every path that returns.
     */
    @Override
    public String medicalCallbackWhilePaySuccessAsync(HttpServletRequest request) {
        //1、获取支付宝回调的参数
        Map<String, String> params = convertRequestParamsToMap(request);
        // The map is serialized to JSON and parsed back so that the flat form parameters bind to
        // the fields of AlipayNotifyParam.
        String paramsJson = JSON.toJSONString(params);
        log.info("支付宝回调，{}", paramsJson);

        //2、根据不同的返回码做不同的处理
        AlipayNotifyParam alipayNotifyParam = JSON.parseObject(paramsJson, AlipayNotifyParam.class);
        String tradeStatus = alipayNotifyParam.getTradeStatus();
        if (tradeStatus.equals("TRADE_SUCCESS")) {
            log.info("支付成功");
        } else {
            log.info("支付失败");
        }

        return "success";
    }

    /**
     * Confirms a medical trade by polling the combined settlement-and-trade query until both sides
     * report success. It then applies the payment through UpdateOrderRecordService with the trade
     * number, the settlement time and the order sequence.
     */
    @Override
    public BaseResponse medicalCallbackWhilePaySuccess(MedicalNotifyReqVo param) {
        OrderEntity orderEntity = orderMapper.selectById(param.getOrderId());
        if(Objects.isNull(orderEntity)){
            return BaseResponse.error("未查到相关订单信息");
        }
        // The patient must exist; the patient's name and ID number identify the payer in the
        // query.
        PatientEntity patientEntity = patientMapper.findOneByPatientId(orderEntity.getPatientId());

        //查询支付情况

        String url = projProperties.getBaseAddress() + UrlConstants.QUERY_YB_AND_ALIPAY_RESULT;
        // The query identifies the trade by pay token, pay order id and the order sequence saved
        // by aliPayMedical, with ID type "01" and empty extension fields.
        QueryMedicalSettlementOrderRequest request = new QueryMedicalSettlementOrderRequest();
        request.setPayToken(param.getPayToken());
        request.setPayOrdId(param.getPayOrdId());
        request.setOutTradeNo(orderEntity.getOrderSeq());
        request.setUserName(patientEntity.getPatientName());
        request.setIdNo(patientEntity.getIdcard());
        request.setIdType("01");
        request.setOrganCode(GN_ORGAN_CODE + "ZFB");
        request.setExpContent("");
        request.setOrgCodg("");
        // 这里需要延时睡眠发起对医保支付结果的查询
        int i = 1;
        // Backoff: after each unsuccessful round, i grows by one and time by 200·i. The sleeps are
        // 100, 500, 1100, 1900, 2900, 4100 and 5500 ms; the next value, 7100, exceeds 6000 and
        // ends the loop after seven queries and about 16.1 seconds of sleeping.
        int time = 100;
        while (time <= 6000) {
            try {
                Thread.sleep(time);
                // Each round sleeps first and then queries. A missing body, nested response or
                // field throws and is handled like an unpaid result, so the loop moves on to the
                // next round.
                String result = HttpKit.jsonPost(url, JSON.toJSONString(request));
                JSONObject jsonResponse = JSON.parseObject(result);
                JSONObject jsonbody = jsonResponse.getJSONObject("body");
                JSONObject jsonMedical = jsonbody.getJSONObject("queryMedicalSettlementOrderResponse");
                JSONObject jsonAlipay = jsonbody.getJSONObject("alipayTradeQueryResponse");
                JSONObject medicalBody = jsonMedical.getJSONObject("body");
                JSONObject alipayBody = jsonAlipay.getJSONObject("body");

                // 获取 medicalSettlementOrderResponse 中的 payOrdId
                String payOrdId = medicalBody.get("payOrdId").toString();
                // 获取 medicalSettlementOrderResponse 中的 traceTime
                String traceTime = medicalBody.get("traceTime").toString();
                // 获取 alipaTradeQueryResponse 中的 tradeNo
                String tradeNo = alipayBody.get("tradeNo").toString();
                //获取订单状态值
                String ordStas = medicalBody.get("ordStas").toString();
                String tradeStatus = alipayBody.get("tradeStatus").toString();
                // Both conditions must hold: trade status TRADE_SUCCESS and settlement ordStas
                // "6". Otherwise the loop keeps polling.
                if(Objects.equals(tradeStatus,"TRADE_SUCCESS")&&Objects.equals(ordStas,"6")){
                    ResponseNotifyRestVo responseNotifyRestVo=new ResponseNotifyRestVo();
                    responseNotifyRestVo.setTradeNo(tradeNo);
                    // traceTime is parsed as yyyyMMddHHmmss to become the payment time, and the
                    // order sequence is recorded as the deal trade number.
                    responseNotifyRestVo.setPayTime(DateUtils.parseDate(traceTime,"yyyyMMddHHmmss"));
                    responseNotifyRestVo.setDealTradeNo(orderEntity.getOrderSeq());
                    // An exception from updateOrderRecord is caught by the loop's handler, so the
                    // query is repeated and the update can run again in a later round.
                    updateOrderRecordService.updateOrderRecord(responseNotifyRestVo,orderEntity);
                    return BaseResponse.success("支付成功");
                }
                i++;
                time+= i * 2 * 100;
            } catch (Exception e) {
                log.error("获取支付结果失败" + e.getMessage());
                i++;
                time += i * 2 * 100;
            }
        }
        // After the last unsuccessful round an error is returned, and this method leaves the order
        // unchanged.
        return BaseResponse.error("查询支付结果失败");
    }

    /**
     * Issues a signed gateway refund with none of the other branches of refundCalls: no package,
     * medical or refund-bill handling and no status change. The request and the merchant-config
     * lookup are built the same way as in the gateway part of refundCalls.
     */
    @Override
    public BaseResponse adminRefund(RequestRefundVo requestRefundVo) {
        QueryWrapper<OrderEntity> orderWrapper = new QueryWrapper<>();
        OrderEntity wrapperEntity = new OrderEntity();
        wrapperEntity.setXId(requestRefundVo.getOrderId());
        orderWrapper.setEntity(wrapperEntity);
        // The order must exist; its pay method, order sequence and deal sequence identify the
        // trade to refund.
        OrderEntity orderEntity = orderMapper.selectOne(orderWrapper);
        RequestRefundOrderVo requestRefundOrderVo = new RequestRefundOrderVo();
        //支付时填入的是什么就是什么
        requestRefundOrderVo.setPayChannel(orderEntity.getPayMethod());
        QueryWrapper queryWrapper = new QueryWrapper();
        InquiryMchCodeEntity inquiryMchCodeEntity = new InquiryMchCodeEntity();
        inquiryMchCodeEntity.setAppCode(orderEntity.getAppCode());
        inquiryMchCodeEntity.setHospitalId(orderEntity.getHospitalId());
        log.info("inquiryMchCodeEntity:{}" + inquiryMchCodeEntity.toString());
        queryWrapper.setEntity(inquiryMchCodeEntity);
        InquiryMchCodeEntity entity = inquiryMchCodeMapper.selectOne(queryWrapper);
        if (null == entity) {
            return BaseResponse.error("该医院的商户号未配置，请在数据库中配置商户号");
        }
        log.info("entity:{}" + entity.toString());
        //支付系统交易编号
        requestRefundOrderVo.setOutTradeNo(orderEntity.getOrderSeq());
        //业务系统交易编号
        requestRefundOrderVo.setDealTradeNo(orderEntity.getDealSeq());
        //订单金额
        requestRefundOrderVo.setRefundAmount(orderEntity.getPayAmount());
        //订单金额
        requestRefundOrderVo.setTotalAmount(orderEntity.getPayAmount());
        //随机串
        requestRefundOrderVo.setNonceStr(SignUtil.getNonceStr());
        // 退款回调
        requestRefundOrderVo.setRefundNotifyUrl(MessageFormat.format(projProperties.getRefundNotifyUrl(), entity.getAppCode()));

        QueryWrapper merchantConfigWrapper = new QueryWrapper();
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = new ServiceMerchantConfigEntity();
        serviceMerchantConfigEntity.setAppCode(orderEntity.getAppCode());
        serviceMerchantConfigEntity.setHospitalId(orderEntity.getHospitalId());
        if("ZHJYJF".equals(orderEntity.getFundType())){
            serviceMerchantConfigEntity.setBizSysSeq("ZHJYJF");
        }else {
            serviceMerchantConfigEntity.setBizSysSeq(ServiceTypeEnum.getCode(orderEntity.getServType()));
        }
        serviceMerchantConfigEntity.setApplyName(orderEntity.getPayMethod());
        merchantConfigWrapper.setEntity(serviceMerchantConfigEntity);
        log.info("退款中查询支付配置表入参:{}" + serviceMerchantConfigEntity.toString());
        ServiceMerchantConfigEntity serviceMerchantConfig = serviceMerchantConfigMapper.selectOne(merchantConfigWrapper);
        if (serviceMerchantConfig == null) {
            log.info("未在数据库中配置支付应用code");
            // A missing merchant config returns null instead of an error response.
            return null;
        }
        log.info("退款中查询支付配置表出参serviceMerchantConfigEntity:{}" + serviceMerchantConfigEntity.toString());
        // 申请号
        requestRefundOrderVo.setApplyCode(serviceMerchantConfig.getMerchantSeq());
        // 商户号
        requestRefundOrderVo.setMchCode(serviceMerchantConfig.getMerchantSeq());
        // 签名
        Map<String, String> map = SignUtil.getKeyAndValue(requestRefundOrderVo);
        log.info("获取的map为：{}" + JSON.toJSONString(map));
        String sign = SignUtil.createSign(map, serviceMerchantConfig.getApplyKey());
        requestRefundOrderVo.setSign(sign);
        String url = projProperties.getRefundCallsNew();
        try {
            String result = HttpKit.jsonPost(url, JSON.toJSONString(requestRefundOrderVo));
            BaseResponse baseResponse = JSONObject.toJavaObject(JSONObject.parseObject(result), BaseResponse.class);
            log.info("baseResponse:{}" + JSON.toJSONString(baseResponse));
            return baseResponse;
        } catch (Exception e) {
            log.error("调用退款接口失败" + e.getMessage());
            return BaseResponse.error("调用退款接口失败");
        }
    }

    /**
     * Exchanges the caller's qrcode and openid for the insured user's pay authorization from the
     * medical service. Code "1" means success and the body holds the UserQueryResponse; any other
     * code throws BusinessException.
     */
    private UserQueryResponse getNoSecretUserInfo(MedicalPayDto vo) throws Exception {
        UserQueryResponse response = new UserQueryResponse();
        // 获取当前商户参保用户信息(微信授权码换取支付授权码)
        UserQueryRequest userQueryRequest = new UserQueryRequest();
        userQueryRequest.setQrcode(vo.getQrcode());
        userQueryRequest.setOpenid(vo.getOpenId());
        userQueryRequest.setOrganCode(vo.getOrganCode());
        log.info("获取用户免密授权信息请求url是:{}=========请求参数是:{}", MEDICAL_URL + UrlConstants.YB_USERQUERY_URL, JSON.toJSONString(userQueryRequest));
        String respStr = com.tormeria.framework.utils.HttpKit.jsonPost(MEDICAL_URL + UrlConstants.YB_USERQUERY_URL, JSON.toJSONString(userQueryRequest));
        log.info("获取用户免密授权信息的响应结果是:{}", respStr);
        JSONObject result = JSON.parseObject(respStr, JSONObject.class);
        String code = result.get("code").toString();
        if (SUCCESS.equals(code)) {
            response = JSONObject.parseObject(result.get("body").toString(), UserQueryResponse.class);
        } else {
            // Only CJK ideographs in the range U+4E00 to U+9FA5 are kept from the service message,
            // so "E1001: 授权失败!" becomes "授权失败".
            throw new BusinessException("获取授权信息失败，" + result.get("message").toString().replaceAll("[^\\u4E00-\\u9FA5]", ""));
        }
        return response;
    }

    /**
     * Reads the insured person's base and insurance records by ID number and name. The body is a
     * nested JSON envelope whose output holds the YbPatientInfoResponse, and a failed code or a
     * missing body throws BusinessException.
     */
    private YbPatientInfoResponse getPatientInfo(MedicalPayDto vo) throws Exception {
        YbPatientInfoResponse response = new YbPatientInfoResponse();
        // 获取参保信息
        PatientInfoRequest patientInfoRequest = new PatientInfoRequest();
        patientInfoRequest.setMdtrt_cert_type("02"); //02身份证
        patientInfoRequest.setMdtrt_cert_no(vo.getIdNo());
        patientInfoRequest.setOrganCode(vo.getOrganCode());
        patientInfoRequest.setPsn_name(vo.getPsnName());
        log.info("获取人员基本信息请求url是:{}=========请求参数是:{}", MEDICAL_URL + UrlConstants.YB_PATIENTINFO_URL, JSONObject.toJSONString(patientInfoRequest));
        String respStr = com.tormeria.framework.utils.HttpKit.jsonPost(MEDICAL_URL + UrlConstants.YB_PATIENTINFO_URL, JSONObject.toJSONString(patientInfoRequest));
        log.info("获取人员基本信息的响应结果是:{}", respStr);

        JSONObject result = JSON.parseObject(respStr, JSONObject.class);
        String code = result.get("code").toString();
        if (SUCCESS.equals(code) && !Objects.isNull(result.get("body"))) {
            TypeReference<YbBaseResponse<YbPatientInfoResponse>> typeReference = new TypeReference<YbBaseResponse<YbPatientInfoResponse>>(YbPatientInfoResponse.class) {
            };
            YbBaseResponse<YbPatientInfoResponse> ybBaseResponseResultResponse = JSONObject.parseObject(result.get("body").toString(), typeReference.getType());
            response = ybBaseResponseResultResponse.getOutput();
        } else {
            throw new BusinessException("获取授权信息失败，" + result.get("message").toString().replaceAll("[^\\u4E00-\\u9FA5]", ""));
        }
        return response;
    }

    /**
     * 获取Map结构的请求参数
     *
     * @param request
     * @return
     */
    private Map<String, String> convertRequestParamsToMap(HttpServletRequest request) {
        // Flattens the request's parameter map into one string per name, joining repeated values
        // with commas: a=[x, y] becomes "x,y", a single value stays unchanged, and a name with no
        // values maps to "".
        Map<String, String> retMap = new HashMap<String, String>();

        Map<String, String[]> requestParams = request.getParameterMap();
        for (Iterator<String> iter = requestParams.keySet().iterator(); iter.hasNext(); ) {
            String name = iter.next();
            String[] values = requestParams.get(name);
            String valueStr = "";
            // The comma goes after every value except the last, so the joined string never ends
            // with one.
            for (int i = 0; i < values.length; i++) {
                valueStr = (i == values.length - 1) ? valueStr + values[i]
                        : valueStr + values[i] + ",";
            }
            retMap.put(name, valueStr);
        }
        return retMap;
    }

    /**
     * Refunds a fund-type-2 medical order in full through the combined insurance-and-trade refund
     * endpoint, using the cached settlement's pay order id and the caller's authorization. It then
     * marks the order REFUNDED and the admission TO_BE_RECEIVED_REFUND. Any failure, remote or
     * local, is rethrown as BusinessException.
     */
    private void aliRefundMedical(OrderEntity orderEntity, String payAuthNo) {
        RefundOrderRequest refundOrderRequest = new RefundOrderRequest();
        AdmissionEntity admissionEntity = admissionMapper.queryAdmByOrderId(orderEntity.getXId());
        String data = redisUtil.get("yb_" + orderEntity.getXId());
        UndoOrderRequest undoOrderRequest = JSONObject.parseObject(data, UndoOrderRequest.class);
        PatientEntity patientEntity = patientMapper.selectById(orderEntity.getPatientId());
        // The deal sequence serves as the refund serial number, and the refund time is the current
        // moment formatted as yyyyMMddHHmmss.
        refundOrderRequest.setAppRefdSn(orderEntity.getDealSeq());
        refundOrderRequest.setAppRefdTime(DateUtils.dateToString(new Date(), "yyyyMMddHHmmss"));
        refundOrderRequest.setCashRefdAmt(orderEntity.getOwnCost());//现金退款金额
        refundOrderRequest.setFundRefdAmt(orderEntity.getPubCost());//统筹基金支付的退款金额
        refundOrderRequest.setPsnAcctRefdAmt(orderEntity.getPayCost());//个人账户退款金额
        refundOrderRequest.setTotlRefdAmt(orderEntity.getTotCost());//退款总额
        refundOrderRequest.setEcToken("");
        refundOrderRequest.setExpContent("");
        refundOrderRequest.setIdNo(patientEntity.getIdcard());
        refundOrderRequest.setOrganCode(GN_ORGAN_CODE + "ZFB");
        refundOrderRequest.setPayAuthNo(payAuthNo);//授权码
        refundOrderRequest.setPayOrdId(undoOrderRequest.getPayOrdId());
        // Refund type "ALL", together with the four amounts from the order's stored cost split,
        // refunds the whole settlement.
        refundOrderRequest.setRefdType("ALL");
        refundOrderRequest.setUserName(patientEntity.getPatientName());
        String url = projProperties.getBaseAddress() + UrlConstants.YB_AND_ALIPAY_REFUND;
        try {
            //调用退款接口
            String result = HttpKit.jsonPost(url, JSON.toJSONString(refundOrderRequest));
            log.info("医保订单退费结果:{}", result);

            ResultResponse response = JSON.parseObject(result, ResultResponse.class);
            // A reply that is not successful is thrown as BusinessException and caught below, so
            // the order and admission updates happen only after a successful reply.
            if (!response.isSuccess()) {
                throw new BusinessException(response.getMessage());
            }
            // Status changes are written only here, after the remote refund succeeded; the
            // admission is updated by its id to the refund status.
            orderEntity.setStatus(OrderStatusEnum.REFUNDED.getValue());
            orderEntity.setRefundTime(new Date());
            orderMapper.updateOrderEntity(orderEntity);
            //改变就诊状态
            admissionMapper.updateStatusByAdmId(admissionEntity.getXId(), AdmissionStatusEnum.TO_BE_RECEIVED_REFUND.getValue());

        } catch (Exception e) {
            // Every exception, including the one raised for an unsuccessful reply, is replaced by
            // a BusinessException with a fixed message; the original reason reaches only the log.
            log.error("请求支付宝支付失败" + e.getMessage());
            throw new BusinessException("退款失败");
        }

    }


    /**
     * Refunds a fund-type-3 or fund-type-4 medical order. It fetches a pay authorization with the
     * caller's openid and qrcode, builds the refund request with a nested Tencent cancel request,
     * and posts it to the medical service. On success it marks the order REFUNDED and the
     * admission TO_BE_RECEIVED_REFUND and returns true; failures are thrown as BusinessException.
     */
    private Boolean tencentRefundMedical(OrderEntity orderEntity, RequestRefundVo requestRefundVo,String organCode) {
        try {

            MedicalPayDto medicalPayDto = new MedicalPayDto();
            medicalPayDto.setOpenId(requestRefundVo.getOpenId());
            medicalPayDto.setQrcode(requestRefundVo.getQrCode());
            medicalPayDto.setOrganCode(organCode);
            // A new pay authorization is obtained from the refund request's qrcode. That
            // authorization, not the payAuthNo checked in refundCalls, is what goes into the
            // refund.
            UserQueryResponse userQueryResponse = getNoSecretUserInfo(medicalPayDto);

            AdmissionEntity admissionEntity = admissionMapper.queryAdmByOrderId(orderEntity.getXId());
            RefundOrderRequest refundOrderRequest = new RefundOrderRequest();
            // The cached settlement supplies the pay order id and the user name, so
            // createMedicalOrder must have run for this order.
            String data = redisUtil.get("yb_" + orderEntity.getXId());
            UndoOrderRequest undoOrderRequest = JSONObject.parseObject(data, UndoOrderRequest.class);

            refundOrderRequest.setAppRefdSn(orderEntity.getDealSeq());
            refundOrderRequest.setAppRefdTime(DateUtils.dateToString(new Date(), "yyyyMMddHHmmss"));
            refundOrderRequest.setCashRefdAmt(orderEntity.getOwnCost());//现金退款金额
            refundOrderRequest.setFundRefdAmt(orderEntity.getPubCost());//统筹基金支付的退款金额
            refundOrderRequest.setPsnAcctRefdAmt(orderEntity.getPayCost());//个人账户退款金额
            refundOrderRequest.setTotlRefdAmt(orderEntity.getTotCost());//退款总额
            refundOrderRequest.setEcToken("");
            refundOrderRequest.setExpContent("");
            refundOrderRequest.setIdNo(orderEntity.getIdCard());
            refundOrderRequest.setOrganCode(organCode);
            refundOrderRequest.setPayAuthNo(userQueryResponse.getPay_auth_no());//授权码
            refundOrderRequest.setPayOrdId(undoOrderRequest.getPayOrdId());
            refundOrderRequest.setUserName(undoOrderRequest.getUserName());
            refundOrderRequest.setRefdType("ALL");
            TencentRefundRequest tencentRefundRequest = new TencentRefundRequest();
            tencentRefundRequest.setOrganCode(organCode);
            // The deal sequence becomes the medical transaction id, the order XId both cancel bill
            // number and serial number, and the order sequence the hospital refund number. These
            // three columns must therefore still hold the values used at payment.
            tencentRefundRequest.setMed_trans_id(orderEntity.getDealSeq());
            tencentRefundRequest.setCancel_bill_no(orderEntity.getXId());

            tencentRefundRequest.setCancel_serial_no(orderEntity.getXId());
            tencentRefundRequest.setHosp_out_refund_no(orderEntity.getOrderSeq());
            // The nonce is a random UUID with its hyphens removed, which leaves 32 hex characters.
            tencentRefundRequest.setNonce_str(UUID.randomUUID().toString().replace("-", ""));
            RefundRequestContent refundRequestContent = new RefundRequestContent();
            refundRequestContent.setPayOrdId(undoOrderRequest.getPayOrdId());
            refundRequestContent.setRef_reason("患者退费");
            tencentRefundRequest.setRequest_content(refundRequestContent);
            refundOrderRequest.setTencentRefundRequest(tencentRefundRequest);

            //设置医保统一退款的请求路径
            String url = MEDICAL_URL + "medicalPayment/ybWechatReturnOrderAndRevoke";

            //调用退款接口
            String result = com.tormeria.framework.utils.HttpKit.jsonPost(url, JSON.toJSONString(refundOrderRequest));
            log.info("医保订单退费结果:{}", result);

            // An unsuccessful reply is thrown and caught below, so the local status is written
            // only after the service has accepted the refund.
            ResultResponse response = JSON.parseObject(result, ResultResponse.class);
            if (!response.isSuccess()) {
                throw new BusinessException(response.getMessage());
            }
            orderEntity.setStatus(OrderStatusEnum.REFUNDED.getValue());
            orderEntity.setRefundTime(new Date());
            orderMapper.updateOrderEntity(orderEntity);
            //改变就诊状态
            admissionMapper.updateStatusByAdmId(admissionEntity.getXId(), AdmissionStatusEnum.TO_BE_RECEIVED_REFUND.getValue());
            return true;
        } catch (Exception e) {
            log.error("请求微信退款失败" + e);
            throw new BusinessException("退款失败");
        }
    }
}
