/*
 * Runs an online follow-up order's registration against a hospital HIS over HTTP: it queries
 * today's schedule, locks a number, pre-settles and pays the registration, cancels or returns it
 * with a refund, reads the visit status and uploads an outpatient medical record. Each HIS call
 * wraps a request VO in FrontRequest, posts JSON to the hisUrl from projProperties and parses a
 * FrontResponse whose code must equal SUCCESS. State passes between calls through the order row.
 * gnLockOrder stores the schedule id, appointId and the lock queue number as clinicCode.
 * gnRegistrationToHis reads these back and overwrites clinicCode with the pre-settlement queue
 * number, and the cancel and return calls send clinicCode as the appointment id. So gnLockOrder
 * must run before gnRegistrationToHis, and payType "YB" also needs an entry cached under "yb_"
 * plus the order id.
 */
package com.tormeria.onlineoutpatient.core.service.manager.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.baomidou.mybatisplus.core.toolkit.CollectionUtils;
import com.tormeria.card.common.CardServiceApi;
import com.tormeria.card.common.vo.CardDetailsInfoReqVO;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.pojo.vo.appoint.CancelRegisterReq;
import com.tormeria.his.pojo.vo.appoint.PayRegistrationRes;
import com.tormeria.his.pojo.vo.base.FrontRequest;
import com.tormeria.his.pojo.vo.base.FrontResponse;
import com.tormeria.onlineoutpatient.common.util.ResultData;
import com.tormeria.onlineoutpatient.common.vo.AddRecordReqVO;
import com.tormeria.onlineoutpatient.common.vo.InsertPatientMedicalRecordVO;
import com.tormeria.onlineoutpatient.common.vo.pay.ResponseNotifyRestVo;
import com.tormeria.onlineoutpatient.core.common.enums.ServiceTypeEnum;
import com.tormeria.onlineoutpatient.core.common.properties.ProjProperties;
import com.tormeria.onlineoutpatient.core.dao.OrderMapper;
import com.tormeria.onlineoutpatient.core.dao.PatientMapper;
import com.tormeria.onlineoutpatient.core.model.OrderEntity;
import com.tormeria.onlineoutpatient.core.model.PatientEntity;
import com.tormeria.onlineoutpatient.core.service.impl.BaseInquiryOrderServiceImpl;
import com.tormeria.onlineoutpatient.core.service.manager.GnHisManagerService;
import com.tormeria.onlineoutpatient.core.service.remotecall.InternetHospitalDetailInfoService;
import com.tormeria.onlineoutpatient.core.utils.DateUtils;
import com.tormeria.onlineoutpatient.core.utils.HttpKit;
import com.tormeria.onlineoutpatient.core.utils.RedisUtil;
import com.tormeria.onlineoutpatient.core.vo.gn.CancelRegisterRes;
import com.tormeria.onlineoutpatient.core.vo.gn.GetAdmStatusReq;
import com.tormeria.onlineoutpatient.core.vo.gn.GetAdmStatusRes;
import com.tormeria.onlineoutpatient.core.vo.gn.GetScheduleReqVO;
import com.tormeria.onlineoutpatient.core.vo.gn.GetScheduleResItems;
import com.tormeria.onlineoutpatient.core.vo.gn.GetScheduleResVO;
import com.tormeria.onlineoutpatient.core.vo.gn.LockOrderReq;
import com.tormeria.onlineoutpatient.core.vo.gn.LockOrderRes;
import com.tormeria.onlineoutpatient.core.vo.gn.PayRegistrationMsg;
import com.tormeria.onlineoutpatient.core.vo.gn.PayRegistrationReq;
import com.tormeria.onlineoutpatient.core.vo.gn.ReturnRegisterReq;
import com.tormeria.onlineoutpatient.core.vo.gn.ReturnRegisterRes;
import com.tormeria.onlineoutpatient.core.vo.yibao.QueryMedicalSettlementOrderRequest;
import com.tormeria.onlineoutpatient.core.vo.yibao.UndoOrderRequest;
import com.tormeria.sysinfocloudcommon.vo.medical.PatientDynamicMedicalEntityVo;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class GnHisManagerServiceImpl implements GnHisManagerService {

    private static final Logger log = LoggerFactory.getLogger(GnHisManagerServiceImpl.class);


    /**
     * Supplies the two base URLs used here: hisUrl for every HIS endpoint and baseAddress for the
     * settlement query.
     */
    @Resource
    private ProjProperties projProperties;

    @Resource
    private CardServiceApi cardServiceApi;

    @Resource
    private InternetHospitalDetailInfoService internetHospitalDetailInfoService;

    /**
     * Used only to persist the whole order entity after pre-settlement. The lock step writes
     * through orderMapper instead.
     */
    @Resource
    private BaseInquiryOrderServiceImpl baseInquiryOrderService;
    @Resource
    private OrderMapper orderMapper;

    /**
     * Read-only here: the YB payment path reads the cached entry under "yb_" plus the order id.
     */
    @Resource
    private RedisUtil redisUtil;

    /**
     * Used to look up the patient's name and id number for the settlement query.
     */
    @Resource
    private PatientMapper patientMapper;

    // 成功
    private static final String SUCCESS = "1";


    /**
     * @Description:  掌上医院复诊版挂号锁号
     *
     * @Param: [orderEntity]
     *
     * @return: com.tormeria.framework.response.BaseResponse<com.tormeria.onlineoutpatient.common.vo.InsertPatientMedicalRecordVO>
     *
     */
    @Override
    public BaseResponse<InsertPatientMedicalRecordVO> gnLockOrder(OrderEntity orderEntity) {
        // 掌上医院复诊版查询号源
        BaseResponse<GetScheduleResVO> scheduleResponse = gnQueryHisNumberSource();
        // Goes on only when the schedule query's code equals SUCCESS, otherwise it passes that
        // message on. On the query's success path the item list is non-empty and its first item
        // has regAvailable above zero, so taking item 0 next cannot hit an empty list.
        if (!SUCCESS.equals(scheduleResponse.getCode())) {
            log.warn("HIS复诊挂号查询号源信息 异常");
            return BaseResponse.error(scheduleResponse.getMsg());
        }
        // 取号源信息的第一个
        GetScheduleResItems scheduleItem = scheduleResponse.getData().getItems().get(0);
        //  3、查询患者HISId
        CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
        // The card service is keyed by the order's idCard. The card number it returns, not idCard
        // itself, is what the lock request sends.
        cardDetailsInfoReqVO.setCardNo(orderEntity.getIdCard());
        BaseResponse<CardDetailsInfoRespVO> cardResponse = cardServiceApi.getHisCardDetails(cardDetailsInfoReqVO);
        log.info("cardResponse==========>>>>>:{}", JSONObject.toJSONString(cardResponse));
        if (null == cardResponse || null == cardResponse.getData()) {
            log.warn("HIS复诊挂号查询患者信息 异常");
            return BaseResponse.error("HIS复诊挂号查询患者信息异常");
        }

        // ==============HIS预约锁号===============
        FrontRequest<LockOrderReq> frontRequest = new FrontRequest<>();
        LockOrderReq lockOrderReq = new LockOrderReq();
        // The schedule id chosen here is also saved on the order below as hisScheduleId, so
        // pre-settlement can send the same scheduleCode later.
        lockOrderReq.setScheduleCode(scheduleItem.getScheduleId());
        lockOrderReq.setCardNo(cardResponse.getData().getCardNo());
        // The order's XId is the orderId the HIS links the lock to. The same id is sent again at
        // pre-settlement and as orderid in the payment message.
        lockOrderReq.setOrderId(orderEntity.getXId());
        // Both fees go as the fixed string "0.00", the same values sent later at pre-settlement
        // and in the registration payment.
        lockOrderReq.setRegFee("0.00");
        lockOrderReq.setMedicalFee("0.00");
        frontRequest.setBody(lockOrderReq);
        String result = null;
        try {
            // A network IOException becomes an unchecked exception, so the caller gets a throw
            // rather than a BaseResponse.error for an unreachable HIS.
            result = HttpKit.postNew(projProperties.getHisUrl() + "/appoint/lockOrder", JSON.toJSONString(frontRequest));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        log.info("HIS复诊挂号锁号接口出参===》{}", JSON.toJSONString(result));
        TypeReference<FrontResponse<LockOrderRes>> typeRef = new TypeReference<FrontResponse<LockOrderRes>>() {
        };
        // The TypeReference keeps the generic argument, so the body comes back as LockOrderRes
        // rather than a plain JSONObject.
        FrontResponse<LockOrderRes> response = JSONObject.parseObject(result, typeRef.getType());
        if (response == null) {
            log.warn("HIS复诊挂号锁号异常");
            return BaseResponse.error("HIS复诊挂号锁号异常");
        }

        // The body check runs before the code check, so a reply with no body returns the HIS
        // message even if its code equals SUCCESS.
        if (response.getBody() == null) {
            log.warn(response.getMessage());
            return BaseResponse.error(response.getMessage());
        }

        if (!Objects.equals(SUCCESS, response.getCode())) {
            log.warn(response.getMessage());
            return BaseResponse.error(response.getMessage());
        }

        // A new entity is built with only the id and the three lock results set, instead of
        // reusing orderEntity. The lock queue number becomes clinicCode, which the cancel, return
        // and payment requests later send as the appointment id. appointId is later sent at
        // pre-settlement as timeArrangeNo.
        OrderEntity hisOrder = new OrderEntity();
        hisOrder.setXId(orderEntity.getXId());
        hisOrder.setClinicCode(response.getBody().getLockQueueNo());
        hisOrder.setAppointId(response.getBody().getAppointId());
        hisOrder.setHisScheduleId(scheduleItem.getScheduleId());
        log.info("锁号后更新订单信息:{}", JSON.toJSONString(hisOrder));
        // The order is updated only after every check has passed. Any early return leaves the
        // stored order without clinicCode, appointId or hisScheduleId.
        orderMapper.updateById(hisOrder);
        return BaseResponse.success();
    }

    /**
     * type 1 releases a lock through /appoint/cancel and type 2 returns the registration with a
     * refund through /appoint/return. Both post the same CancelRegisterReq shape.
     */
    @Override
    public void gnCancelOrderToHis(OrderEntity orderEntity, Integer type) {
        log.info("gnCancelOrderToHis===>,订单信息:{}", JSON.toJSONString(orderEntity));
        // Any order that is not of the NOS service type with appCode "GNYFY" passes through with
        // no HIS call and no error.
        if(Objects.equals(orderEntity.getServType(), ServiceTypeEnum.NOS.getValue()) && Objects.equals(orderEntity.getAppCode(),
                "GNYFY")){
            String url = null;
            String logText = null;
            if(Objects.equals(type, 1)){
                url = projProperties.getHisUrl() + "/appoint/cancel";
                logText ="赣南取消锁号";
            } else if (Objects.equals(type, 2)) {
                url = projProperties.getHisUrl() + "/appoint/return";
                logText ="赣南退号退费";
            }
            FrontRequest<CancelRegisterReq> frontRequest = new FrontRequest<>();
            CancelRegisterReq cancelRegisterReq = new CancelRegisterReq();
            // The appointment id sent is the order's clinicCode, the queue number from locking or
            // pre-settlement, not the stored appointId field.
            cancelRegisterReq.setAppointId(orderEntity.getClinicCode());
            // Unlike the lock request, this sends the order's idCard directly as the card number,
            // with no card-service lookup.
            cancelRegisterReq.setCardNo(orderEntity.getIdCard());
            frontRequest.setBody(cancelRegisterReq);
            log.info("{}请求参数: {}", logText, JSON.toJSONString(frontRequest));
            String res = null;
            try {
                // As elsewhere here, a network IOException is thrown unchecked for both types, so
                // even a lock release fails loudly when the HIS is unreachable.
                res = HttpKit.postNew(url, JSON.toJSONString(frontRequest));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            log.info("{}接口出参===》{}", logText, JSON.toJSONString(res));
            TypeReference<FrontResponse<CancelRegisterRes>> typeRef = new TypeReference<FrontResponse<CancelRegisterRes>>() {
            };
            FrontResponse<CancelRegisterRes> response = JSONObject.parseObject(res, typeRef.getType());
            // A failed lock release is only logged, so the caller's cancellation goes on. A failed
            // return with refund is thrown, as a failed HTTP call is, so no caller takes it as refunded.
            if (response == null || response.getBody() == null || !Objects.equals(SUCCESS, response.getCode())) {
                log.warn("{}异常", logText);
                if (Objects.equals(type, 2)) {
                    throw new RuntimeException(logText + "异常");
                }
            }
        }
    }

    /**
     * @Description:  赣南his挂号信息确认
     *
     * @Param: [orderEntity, dto, payType]
     *
     * @return: com.tormeria.framework.response.BaseResponse<java.lang.String>
     *
     */
    @Override
    public BaseResponse<String> gnRegistrationToHis(OrderEntity orderEntity, ResponseNotifyRestVo dto, String payType) {
        // Order of steps: pre-settlement, persist clinicCode, card lookup, build the payment
        // request, then registration. Every failure returns the generic "fail" except a
        // pre-settlement failure: its message is passed on, and an unreachable HIS there throws.
        try {
            // Only hisScheduleId is logged here, not the whole order.
            log.info("gnRegistrationToHis===>,订单信息:{}", JSON.toJSONString(orderEntity.getHisScheduleId()));
            // 1、用订单中保存的号源scheduleCode构造请求
            FrontRequest<LockOrderReq> frontRequest = new FrontRequest<>();
            LockOrderReq lockOrderReq = new LockOrderReq();
            // Reuses the schedule id gnLockOrder saved on the order, so a registration without a
            // prior lock sends no schedule code.
            lockOrderReq.setScheduleCode(orderEntity.getHisScheduleId());
            // Here the card number is the order's idCard as is. The card-service lookup comes only
            // after pre-settlement.
            lockOrderReq.setCardNo(orderEntity.getIdCard());
            lockOrderReq.setOrderId(orderEntity.getXId());
            lockOrderReq.setRegFee("0.00");
            lockOrderReq.setMedicalFee("0.00");
            frontRequest.setBody(lockOrderReq);
            // The appointId that gnLockOrder stored goes to the HIS as timeArrangeNo on the same
            // request shape used for locking.
            frontRequest.getBody().setTimeArrangeNo(orderEntity.getAppointId());
            // 2、预结算
            BaseResponse<LockOrderRes> proPayHis = proPayHis(frontRequest);
            if (!proPayHis.isSuccess()) {
                return BaseResponse.error(proPayHis.getMsg());
            }
            // Replaces the lock queue number with the pre-settlement one. The payment request
            // built below sends this value as appointId.
            orderEntity.setClinicCode(proPayHis.getData().getLockQueueNo());
            // The new clinicCode is saved before the card lookup and payment, so it stays stored
            // even when a later step returns "fail".
            baseInquiryOrderService.updateById(orderEntity);
            //  3、查询患者HISId
            CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
            cardDetailsInfoReqVO.setCardNo(orderEntity.getIdCard());
            BaseResponse<CardDetailsInfoRespVO> cardResponse = cardServiceApi.getHisCardDetails(cardDetailsInfoReqVO);
            log.info("查询患者hisId============>>>>>:{}", JSONObject.toJSONString(cardResponse));
            if (null == cardResponse || null == cardResponse.getData()) {
                log.warn("HIS复诊挂号查询患者信息异常");
                return BaseResponse.error("fail");
            }
            // 5、进行挂号支付
            FrontRequest<PayRegistrationReq> registrationReqFrontRequest = buildPayRegistrationReqFrontRequest(orderEntity, cardResponse, dto, payType);
            // A null result means no cached medical-insurance order or a failed settlement query. This only happens
            // for payType "YB".
            if (registrationReqFrontRequest == null) {
                log.warn("HIS复诊挂号支付请求参数异常");
                return BaseResponse.error("fail");
            }
            // An IOException from this post is caught below and returned as "fail", unlike the
            // pre-settlement call.
            String payRegistrationRes = HttpKit.postNew(projProperties.getHisUrl() + "/appoint/registration", JSON.toJSONString(registrationReqFrontRequest));
            log.info("HIS复诊挂号支付接口出参===》{}", JSON.toJSONString(payRegistrationRes));
            TypeReference<FrontResponse<PayRegistrationRes>> typeRef = new TypeReference<FrontResponse<PayRegistrationRes>>() {
            };
            FrontResponse<PayRegistrationRes> registrationResponse = JSONObject.parseObject(payRegistrationRes, typeRef.getType());
            // A reply with no body is treated as failure even when its code equals SUCCESS,
            // because the admission id is read from the body.
            if (registrationResponse == null || registrationResponse.getBody() == null || !Objects.equals(SUCCESS, registrationResponse.getCode())) {
                log.warn("HIS复诊挂号支付异常");
                return BaseResponse.error("fail");
            }
            // On success the data is the HIS admission id taken from the registration reply.
            return BaseResponse.success(registrationResponse.getBody().getAdmId());
        } catch (IOException e) {
            log.error("HTTP POST 请求失败: {}", e.getMessage(), e);
            return BaseResponse.error("fail");
        }
    }

    /**
     * @Description:  掌上医院复诊版调用his开具门诊电子病历
     *
     * @Param: [orderEntity, admissionId]
     *
     * @return: com.tormeria.onlineoutpatient.common.util.ResultData<java.lang.Object>
     *
     */
    @Override
    public ResultData<Object> gnSaveMedicalRecordToHis(OrderEntity orderEntity, String admissionId) {
        // The catch takes every exception, including a failed lookup or parse, and returns its
        // message as a ResultData error instead of throwing.
        try {
            log.info("调用his开具门诊电子病历开始======================================");
            // The record content is fetched by the admission id the caller passes, not by any
            // field of the order.
            PatientDynamicMedicalEntityVo entityVo = internetHospitalDetailInfoService.getMedicalInfoByAdmId(admissionId);
            log.info("查询出来的电子病历信息========>>>>>:{}",JSONObject.toJSONString(entityVo));
            //  查询患者HISId
            CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
            cardDetailsInfoReqVO.setCardNo(orderEntity.getIdCard());
            BaseResponse<CardDetailsInfoRespVO> cardResponse = cardServiceApi.getHisCardDetails(cardDetailsInfoReqVO);
            log.info("cardResponse========>>>>>:{}",JSONObject.toJSONString(cardResponse));
            if (null == cardResponse || null == cardResponse.getData()) {
                return new ResultData().error("查询HIS患者信息失败，稍后再试");
            }
            AddRecordReqVO addRecordReqVO = new AddRecordReqVO();
            addRecordReqVO.setMedicalEntityVo(entityVo);
            addRecordReqVO.setClinicNo(orderEntity.getClinicCode());
            // The HIS patient id sent here is the card's organPmi. The payment request uses the
            // card's patientId field instead.
            addRecordReqVO.setPatientId(cardResponse.getData().getOrganPmi());
            log.info("调用his开具门诊电子病历入参:{}",JSONObject.toJSONString(addRecordReqVO));
            // Unlike the other HIS calls, this posts the VO itself with no FrontRequest wrapper
            // and uses jsonPost rather than postNew.
            String result = HttpKit.jsonPost(projProperties.getHisUrl() + "/medicalRecord/addRecord", JSON.toJSONString(addRecordReqVO));
            log.info("调用his开具诊断信息出参:{}",JSONObject.toJSONString(result));
            FrontResponse<Object> response = JSON.parseObject(result, new TypeReference<FrontResponse<Object>>() {});
            // Only the code is checked. The body is ignored, so a reply with code SUCCESS and no
            // body still counts as success.
            if (response == null || !SUCCESS.equals(response.getCode())) {
                return new ResultData().error("HIS开具门诊电子病历失败");
            }
            return new ResultData().success();
        } catch (Exception e) {
            return new ResultData().error(e.getMessage());
        }
    }

    @Override
    public BaseResponse<GetScheduleResVO> gnQueryHisNumberSource(){
        try {
            FrontRequest<GetScheduleReqVO> frontRequest = new FrontRequest<>();
            GetScheduleReqVO getScheduleReqVO = new GetScheduleReqVO();
            // Start and end dates are both today, so only today's schedule is asked for.
            getScheduleReqVO.setBgDate(DateUtils.getCurrentDateSimpleToString());
            getScheduleReqVO.setEdDate(DateUtils.getCurrentDateSimpleToString());
            getScheduleReqVO.setLocCode("00100101");
            frontRequest.setBody(getScheduleReqVO);
            String numberSourceRes = HttpKit.postNew(projProperties.getHisUrl() + "/schedule/getSchedule", JSON.toJSONString(frontRequest));
            log.info("HIS查询号源接口出参===》{}", numberSourceRes);
            // The body is parsed as Object first because the HIS may send it as a JSON string or
            // as a nested object.
            FrontResponse<Object> response = JSON.parseObject(numberSourceRes, new TypeReference<FrontResponse<Object>>() {});
            if (response == null) {
                return BaseResponse.error("HIS查询号源无返回");
            }
            // body 可能是字符串或 JSON 对象，统一转换为 GetScheduleResVO
            GetScheduleResVO scheduleResVO = null;
            // A String body is parsed again and a JSONObject body is converted. Any other type
            // leaves scheduleResVO null, which the check below reports as an error with the HIS
            // message.
            if (response.getBody() instanceof String) {
                scheduleResVO = JSON.parseObject((String) response.getBody(), GetScheduleResVO.class);
            } else if (response.getBody() instanceof JSONObject) {
                scheduleResVO = JSON.toJavaObject((JSONObject) response.getBody(), GetScheduleResVO.class);
            }
            // The typed value replaces the raw body, so the null check that follows covers both an
            // absent body and one that could not be converted.
            response.setBody(scheduleResVO);
            if (response.getBody() == null || !SUCCESS.equals(response.getCode())) {
                return BaseResponse.error(response.getMessage());
            }
            List<GetScheduleResItems> items = scheduleResVO.getItems();
            if (CollectionUtils.isEmpty(items)) {
                return BaseResponse.error("没有查询到HIS号源");
            }
            // Only the first item decides availability. For example, a first item with
            // regAvailable 0 returns "no number today" even if a later item has numbers left.
            GetScheduleResItems firstItem = items.get(0);
            Integer regAvailable = firstItem.getRegAvailable();
            if (regAvailable == null || regAvailable <= 0) {
                return BaseResponse.error("HIS当日暂无可用号源");
            }
            return BaseResponse.success(scheduleResVO);
        } catch (IOException e) {
            // An unreachable HIS is thrown unchecked rather than returned. gnLockOrder calls this
            // first, so it throws too in that case.
            throw new RuntimeException(e);
        }
    }


    /**
     * @Description:  掌上医院复诊版退号退费
     *
     * @Param: [orderEntity]
     *
     * @return: com.tormeria.framework.response.BaseResponse<com.tormeria.onlineoutpatient.core.vo.gn.ReturnRegisterRes>
     *
     */
    @Override
    public BaseResponse<ReturnRegisterRes> gnCancelOrder(OrderEntity orderEntity) {
        try{
            FrontRequest<ReturnRegisterReq> frontRequest = new FrontRequest<>();
            ReturnRegisterReq returnRegisterReq  = new ReturnRegisterReq();
            // The appointment id is the order's clinicCode, as in gnCancelOrderToHis with type 2,
            // which posts to the same return endpoint.
            returnRegisterReq.setAppointId(orderEntity.getClinicCode());
            returnRegisterReq.setCardNo(orderEntity.getIdCard());
            frontRequest.setBody(returnRegisterReq);
            String res = HttpKit.postNew(projProperties.getHisUrl() + "/appoint/return", JSON.toJSONString(frontRequest));
            log.info("HIS退号退费接口出参===》{}", JSON.toJSONString(res));
            TypeReference<FrontResponse<ReturnRegisterRes>> typeRef = new TypeReference<FrontResponse<ReturnRegisterRes>>() {
            };
            FrontResponse<ReturnRegisterRes> response = JSONObject.parseObject(res, typeRef.getType());
            // Only a missing reply or a code other than SUCCESS counts as failure. Unlike the
            // other calls, a missing body still succeeds, with null data.
            if(response == null || !Objects.equals(SUCCESS, response.getCode())){
                log.warn("HIS退号退费异常");
                return BaseResponse.error("fail");
            }
            return BaseResponse.success(response.getBody());
        } catch (IOException e) {
            // A network failure is thrown unchecked rather than returned as "fail".
            throw new RuntimeException(e);
        }
    }

    /**
     * @Description:  掌上医院复诊版查询就诊状态
     *
     * @Param: [clinicNo]
     *
     * @return: com.tormeria.framework.response.BaseResponse<java.lang.Integer>
     *
     */
    @Override
    public BaseResponse<Integer> gnGetAdmStatus(String clinicNo) {
        try{
            FrontRequest<GetAdmStatusReq> frontRequest = new FrontRequest<>();
            GetAdmStatusReq getAdmStatusReq = new GetAdmStatusReq();
            getAdmStatusReq.setClinicNo(clinicNo);
            frontRequest.setBody(getAdmStatusReq);
            String res = HttpKit.postNew(projProperties.getHisUrl() + "/onlineOutpatient/getAdmStatus", JSON.toJSONString(frontRequest));
            log.info("HIS查询就诊状态接口出参===》{}", JSON.toJSONString(res));
            TypeReference<FrontResponse<GetAdmStatusRes>> typeRef = new TypeReference<FrontResponse<GetAdmStatusRes>>() {
            };
            FrontResponse<GetAdmStatusRes> response = JSONObject.parseObject(res, typeRef.getType());
            if(response == null || response.getBody() == null || !Objects.equals(SUCCESS, response.getCode())){
                log.warn("HIS查询就诊状态异常");
                return BaseResponse.error("fail");
            }
            // The status arrives as text and is turned into an Integer, for example "2" becomes 2.
            String medicalStatus = response.getBody().getMedicalStatus();
            // A null or non-numeric status makes Integer.valueOf throw NumberFormatException. That
            // is not an IOException, so it propagates to the caller.
            return BaseResponse.success(Integer.valueOf(medicalStatus));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * @Description:  医保测试接口
     *
     * @Param: [orderEntity, cardResponse, dto, payType]
     */
    public FrontRequest<PayRegistrationReq> testYb(OrderEntity orderEntity,
                                                   BaseResponse<CardDetailsInfoRespVO> cardResponse,
                                                   ResponseNotifyRestVo dto,
                                                   String payType){
            // Makes the private request builder callable from outside. It builds the payment
            // request, including the YB settlement query, but posts nothing to the HIS.
            return buildPayRegistrationReqFrontRequest(orderEntity, cardResponse, dto, payType);
    }

    /**
     * @Description:赣南his挂号请求参数构造
     *
     * @Param: [orderEntity, cardResponse, dto, payType]
     *
     * @return: com.tormeria.his.pojo.vo.base.FrontRequest<com.tormeria.onlineoutpatient.core.vo.gn.PayRegistrationReq>
     *
     */
    private FrontRequest<PayRegistrationReq> buildPayRegistrationReqFrontRequest(OrderEntity orderEntity,
                                                                                 BaseResponse<CardDetailsInfoRespVO> cardResponse,
                                                                                 ResponseNotifyRestVo dto,
                                                                                 String payType) {
        // Returns null when no medical-insurance order is cached or the YB settlement query fails. Otherwise it returns the request with
        // the medical-insurance fields filled only for payType "YB".
        FrontRequest<PayRegistrationReq> frontRequest = new FrontRequest<>();
        PayRegistrationReq payRegistrationReq = new PayRegistrationReq();
        // The appointment id is the clinicCode that pre-settlement just set, so this builder
        // depends on proPayHis having run first.
        payRegistrationReq.setAppointId(orderEntity.getClinicCode());
        payRegistrationReq.setPayChannel(payType);
        // The flow number is the payment notification's outTradeNo, which ties the HIS
        // registration to the paid transaction.
        payRegistrationReq.setFlowNo(dto.getOutTradeNo());
        // Card number and patient id both come from the card-service reply. The caller has already
        // checked that its data is non-null.
        payRegistrationReq.setCardNo(cardResponse.getData().getCardNo());
        payRegistrationReq.setPatientId(cardResponse.getData().getPatientId());
        payRegistrationReq.setRegFee("0.00");
        PayRegistrationMsg payRegistrationMsg = new PayRegistrationMsg();
        payRegistrationMsg.setOrderid(orderEntity.getXId());
        payRegistrationMsg.setPayment("0.00");
        payRegistrationMsg.setSuccess(SUCCESS);
        // The payment time is formatted as yyyy-MM-dd HH:mm:ss for the accdate field.
        payRegistrationMsg.setAccdate(DateUtils.dateToString(dto.getPayTime(), "yyyy-MM-dd HH:mm:ss"));
        payRegistrationReq.setRespMsg(payRegistrationMsg);
        if (Objects.equals(payType, "YB")) {
            // 医保需要payOrderId, payToken取redis中缓存的
            String data = redisUtil.get("yb_" + orderEntity.getXId());
            UndoOrderRequest undoOrderRequest = JSONObject.parseObject(data, UndoOrderRequest.class);
            if (undoOrderRequest == null) {
                return null;
            }
            // The cached pay token and pay order id drive the settlement query, and its data
            // string becomes medicareDetail below.
            BaseResponse<String> medicalSettlement = getMedicalSettlement(undoOrderRequest.getPayToken(), undoOrderRequest.getPayOrdId(), orderEntity);
            if (!medicalSettlement.isSuccess()) {
                return null;
            }
            // The three amounts come from the order as stored: payCost goes in the personal field,
            // pubCost in the society field and ownCost in the own-pay field.
            payRegistrationReq.setMedicalPersonPay(orderEntity.getPayCost());
            payRegistrationReq.setMedicalSocietyPay(orderEntity.getPubCost());
            payRegistrationReq.setOwnPay(orderEntity.getOwnCost());
            payRegistrationReq.setPayOrdId(undoOrderRequest.getPayOrdId());
            payRegistrationReq.setMedicareDetail(medicalSettlement.getData());
        }
        frontRequest.setBody(payRegistrationReq);
        return frontRequest;
    }

    /**
     * Queries the settlement endpoint under baseAddress, not the HIS URL. It returns the raw data
     * string from the reply body, or an error if any step throws.
     */
    private BaseResponse<String> getMedicalSettlement(String payToken, String payOrderId, OrderEntity orderEntity) {
        // The patient row supplies the name and id number sent with the query. Whatever exception
        // the lookup throws is caught below like any other.
        PatientEntity patientEntity = patientMapper.findOneByPatientId(orderEntity.getPatientId());
        String url = projProperties.getBaseAddress() + "/medicare/cz/medicalBusiness/queryMedicalSettlementOrder";
        QueryMedicalSettlementOrderRequest request = new QueryMedicalSettlementOrderRequest();
        request.setPayToken(payToken);
        request.setPayOrdId(payOrderId);
        request.setUserName(patientEntity.getPatientName());
        request.setIdNo(patientEntity.getIdcard());
        // Fixed id type, organ code and empty optional fields are sent on every query.
        request.setIdType("01");
        request.setOrganCode("360");
        request.setExpContent("");
        request.setOrgCodg("");
        try {
            // Waits one second before querying. This blocks the calling thread, which here is the
            // registration path.
            Thread.sleep(1000);
            String result = HttpKit.jsonPost(url, JSON.toJSONString(request));
            JSONObject resultJson = JSON.parseObject(result);
            // A reply without a "body" node makes the next line throw, and the catch turns that
            // into an error. A body without "data" instead succeeds with null data.
            JSONObject bodyJson = resultJson.getJSONObject("body");
            String data = bodyJson.getString("data");
            return BaseResponse.success(data);
        } catch (Exception e) {
            // Only the exception message is logged, not its stack trace.
            log.error("获取支付结果失败" + e.getMessage());
            return BaseResponse.error("查询支付结果失败");
        }
    }

    /**
     * @Description:赣南his预结算
     *
     * @Param: [frontRequest]
     *
     * @return: com.tormeria.framework.response.BaseResponse<com.tormeria.onlineoutpatient.core.vo.gn.LockOrderRes>
     *
     */
    private BaseResponse<LockOrderRes> proPayHis(FrontRequest<LockOrderReq> frontRequest) {
        String result =null;
        try {
            // Pre-settlement posts the same LockOrderReq shape used for locking, with
            // timeArrangeNo added by the caller.
            result = HttpKit.postNew(projProperties.getHisUrl() + "/appoint/proPayOrder",JSON.toJSONString(frontRequest));
        } catch (IOException e) {
            // A network failure is thrown unchecked, which the caller's IOException catch does not
            // intercept.
            throw new RuntimeException(e);
        }
        log.info("HIS复诊挂号预结算接口出参===》{}", JSON.toJSONString(result));
        TypeReference<FrontResponse<LockOrderRes>> typeRef = new TypeReference<FrontResponse<LockOrderRes>>() {
        };
        FrontResponse<LockOrderRes> response = JSONObject.parseObject(result, typeRef.getType());
        // A missing reply, a missing body or a code other than SUCCESS all give the same fixed
        // error message. The caller passes that message on unchanged.
        if (response == null || response.getBody() == null || !Objects.equals(SUCCESS, response.getCode())) {
            log.warn("HIS复诊挂号预结算异常");
            return BaseResponse.error("HIS复诊挂号预结算异常");
        }
        // The body carries lockQueueNo, which the caller stores as the order's new clinicCode.
        return BaseResponse.success(response.getBody());
    }

}
