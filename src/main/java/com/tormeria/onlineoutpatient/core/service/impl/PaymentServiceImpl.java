/*
 * Handles a refund started by a doctor, plus two billing queries. The refund first checks the
 * doctor's password through an HTTP call, then loads the admission and order. It rejects fund type
 * "2" and zero-amount orders that have no benefit package, may cancel the consultation in the
 * hospital system for one app code, and blocks repeats of team-doctor orders with a Redis key. It
 * then calls the payment refund, marks the admission as refund-applied, and sends IM and
 * mini-program notices on a background pool. The bill query returns an empty list for work service
 * codes other than HOS and NOS, and the expense query returns an error when nothing matches.
 */
package com.tormeria.onlineoutpatient.core.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.doctoruser.api.common.enums.DoctorTypeEnum;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.onlineoutpatient.common.dto.DoctorRequestRefundDTO;
import com.tormeria.onlineoutpatient.common.util.ResultData;
import com.tormeria.onlineoutpatient.common.vo.pay.PasswordVo;
import com.tormeria.onlineoutpatient.common.vo.pay.RequestBusinessBillVo;
import com.tormeria.onlineoutpatient.core.common.enums.AdmissionStatusEnum;
import com.tormeria.onlineoutpatient.core.common.enums.ErrorCodeEnum;
import com.tormeria.onlineoutpatient.core.common.enums.ServiceTypeEnum;
import com.tormeria.onlineoutpatient.core.common.properties.ProjProperties;
import com.tormeria.onlineoutpatient.core.dao.AdmissionMapper;
import com.tormeria.onlineoutpatient.core.dao.InquiryMchCodeMapper;
import com.tormeria.onlineoutpatient.core.dao.OrderMapper;
import com.tormeria.onlineoutpatient.core.dao.ServicePayBillMapper;
import com.tormeria.onlineoutpatient.core.model.AdmissionEntity;
import com.tormeria.onlineoutpatient.core.model.InquiryMchCodeEntity;
import com.tormeria.onlineoutpatient.core.model.OrderEntity;
import com.tormeria.onlineoutpatient.core.model.ServicePayBillEntity;
import com.tormeria.onlineoutpatient.core.service.AliSmsPushService;
import com.tormeria.onlineoutpatient.core.service.AlipaySmallProgramPushService;
import com.tormeria.onlineoutpatient.core.service.HisTemplateService;
import com.tormeria.onlineoutpatient.core.service.IMInformService;
import com.tormeria.onlineoutpatient.core.service.PayCallBackService;
import com.tormeria.onlineoutpatient.core.service.PaymentService;
import com.tormeria.onlineoutpatient.core.service.RedisTemplateService;
import com.tormeria.onlineoutpatient.core.service.SmallProgramPushService;
import com.tormeria.onlineoutpatient.core.utils.HttpKit;
import com.tormeria.onlineoutpatient.core.vo.AdmissionOrCancellationReqVo;
import com.tormeria.onlineoutpatient.core.vo.AdmissionOrCancellationResVo;
import com.tormeria.onlineoutpatient.core.vo.RequestRefundVo;
import com.tormeria.onlineoutpatient.core.vo.expense.ExpenseReqSubject;
import com.tormeria.onlineoutpatient.core.vo.expense.ExpenseRespData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Slf4j
@Service
public class PaymentServiceImpl implements PaymentService {
    @Autowired
    private ProjProperties projProperties;

    @Autowired
    private OrderMapper orderMapper;

    @Autowired
    private AdmissionMapper admissionMapper;

    @Autowired
    private IMInformService imInformService;

    @Autowired
    private PayCallBackService payCallBackService;

    @Autowired
    private SmallProgramPushService smallProgramPushService;

    @Autowired
    private AlipaySmallProgramPushService alipaySmallProgramPushService;

    @Autowired
    private BaseInquiryOrderServiceImpl baseInquiryOrderService;

    @Autowired
    private HisTemplateService hisTemplateService;

    @Autowired
    private InquiryMchCodeMapper inquiryMchCodeMapper;

    @Autowired
    private ServicePayBillMapper servicePayBillMapper;

    @Autowired
    private AliSmsPushService aliSmsPushService;

    @Autowired
    private RedisTemplateService redisTemplateService;

    /**
     * The cached pool runs the notification tasks, so the refund response does not wait for IM and
     * push calls. Threads are created on demand and reused when idle.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();


    private static final String FAIL = "0";
    private static final String SUCCESS = "1";

    @Override
    public ResultData<String> doctorAllRefund(DoctorRequestRefundDTO param) {
        ResultData<String> result = new ResultData<String>();
        // Credentials are checked before anything is read. Any failure, including a network or
        // parse error, yields the wrong-password message.
        String msg = checkDoctorAccount(param);
        if (msg != null) {
            return result.error(msg);
        }
        AdmissionEntity admission = admissionMapper.findById(param.getAdmissionId());
        if (admission == null) {
            return result.error("就诊记录不存在");
        }
        OrderEntity order = orderMapper.findById(admission.getOrderId());
        if (order == null) {
            return result.error("订单不存在");
        }
        //医保订单不支持退款
        if ("2".equals(order.getFundType())) {
            return result.error("医保订单暂不支持医生端退款！");
        }
        log.info("退款==={}", JSON.toJSONString(order));
        // A zero-amount order returns a success result carrying a message, not an error, unless
        // the admission has a package id; in that case the refund goes ahead.
        if (0 == order.getPayAmount().compareTo(new BigDecimal("0.0")) && StringUtils.isEmpty(admission.getPackageId())) {
            log.info("=========0元支付不支持退款===========");
            return result.success("0元支付不支持退款");
        }
        QueryWrapper wrapper = new QueryWrapper();
        InquiryMchCodeEntity inquiryMchCodeEntity = new InquiryMchCodeEntity();
        inquiryMchCodeEntity.setAppCode(order.getAppCode());
        inquiryMchCodeEntity.setHospitalId(order.getHospitalId());
        log.info("inquiryMchCodeEntity:{}" + inquiryMchCodeEntity.toString());
        wrapper.setEntity(inquiryMchCodeEntity);
        InquiryMchCodeEntity entity = inquiryMchCodeMapper.selectOne(wrapper);
        // A missing merchant row is only logged. Its only effect is that the hospital cancellation
        // below is skipped.
        if (null == entity) {
            log.info("没有配置商户号或his");
        }
        //指定医院问诊中的在线门诊订单，配置了his时需先在his取消接诊
        if (null != admission && admission.getStatus().equals(AdmissionStatusEnum.IN_CONSULTATION.getValue())
                && order.getServType().equals(ServiceTypeEnum.NOS.getValue()) && null != entity
                && StringUtils.isNotEmpty(entity.getHisUrl()) && "GNYFY".equals(order.getAppCode())) {
            // This runs only when the admission is in consultation, the service type is NOS, the
            // merchant row has a HIS URL, and the app code is "GNYFY". The clinic code is sent
            // with ynSee "0". Only a null response aborts the refund; any non-null response lets
            // it continue.
            log.info("his开始取消接诊");
            //取消接诊
            AdmissionOrCancellationReqVo admissionOrCancellationReqVo = new AdmissionOrCancellationReqVo();
            admissionOrCancellationReqVo.setClinicCode(order.getClinicCode());
            admissionOrCancellationReqVo.setYnSee("0");
            AdmissionOrCancellationResVo admissionOrCancellation = hisTemplateService.admissionOrCancellation(admissionOrCancellationReqVo);
            if (null == admissionOrCancellation) {
                log.info("取消接诊失败");
                return result.error("取消接诊失败");
            }
        }
        /**
         * 团队医生订单通过redis加锁判断是否已退款
         */
        if (Objects.equals(DoctorTypeEnum.TEAM.getValue(), order.getDoctorType())) {
            // For team-doctor orders, the key is the admission id plus "_YSTK", with a 600-second
            // expiry. A true result from addLockNew is treated as already refunded. It returns a
            // success-flagged result with code "-1" and does not reach refundCalls.
            String redisKey = param.getAdmissionId() + "_YSTK";
            Boolean alreadyRefunded = redisTemplateService.addLockNew(redisKey, redisKey, 600L);
            if (alreadyRefunded) {
                log.info("该患者已退款");
                return new ResultData<String>(true, "操作成功", "-1", "该患者已退款");
            }
        }
        //退款接口
        RequestRefundVo requestRefundVo = new RequestRefundVo();
        // Unlike the zero-amount branch above, every order that reaches this point goes to
        // refundCalls with its id and service type as a string. The returned value is not
        // inspected.
        requestRefundVo.setOrderId(order.getXId());
        requestRefundVo.setServerType(String.valueOf(order.getServType()));
        payCallBackService.refundCalls(requestRefundVo);
        //修改医生端接诊状态

        admission.setStatus(AdmissionStatusEnum.REFUNDED_APPLY.getValue());
        // The status and the doctor's reason are written after refundCalls returns; no check on
        // its outcome comes between.
        admission.setXRemark(param.getReason());
        admissionMapper.update(admission);

        executor.submit(new Runnable() {
            @Override
            public void run() {
                // The task re-reads the order by id, and the doctor name and patient id come from
                // that fresh copy. Any exception is only logged inside the task, so the caller
                // already has its success result and never sees a notice failure.
                try {
                    //发送im消息
                    imInformService.applyRefundSuccess(admission.getXId(), param.getDoctorId());
                    //查询订单 推送消息到小程序
                    OrderEntity orderEntity = getOrderById(admission.getOrderId());
                    //判断标准版还是健康蓝
                    if ("HEK".equals(order.getSmallProgramSource())) {
                        // The "HEK" source flag comes from the order loaded at the start. It picks
                        // between the two mini-program pushes, and the Alipay push that follows is
                        // sent in both cases.
                        smallProgramPushService.onlineVisitsProgramRefundPushHEK(orderEntity.getDoctorName(), orderEntity.getPatientId(), admission.getXId(), admission.getServType());
                    } else {
                        smallProgramPushService.onlineVisitsProgramRefundPush(orderEntity.getDoctorName(), orderEntity.getPatientId(), admission.getXId(),  admission.getServType());
                    }
                    //阿里小程序退款提醒
                    alipaySmallProgramPushService.onlineVisitsProgramRefundPush(orderEntity.getDoctorName(), orderEntity.getPatientId(), admission.getXId(), admission.getServType());
                } catch (Exception e) {
                    log.error("调用异常" + e.toString());
                    e.printStackTrace();
                }
            }
        });
        return result.success("申请退款成功");
    }
    /**
     * 验证医生账号密码
     */
    private String checkDoctorAccount(DoctorRequestRefundDTO param) {
        // copyProperties fills the PasswordVo from same-named properties of the request.
        // Verification counts as passed only when the posted JSON reply parses and its data field
        // is non-null.
        PasswordVo passwordVo = new PasswordVo();
        BeanUtils.copyProperties(param, passwordVo);
        String url = projProperties.getVerifyAccount();
        BaseResponse response = null;
        try {
            String result = HttpKit.jsonPost(url, JSON.toJSONString(passwordVo));
            response = JSONObject.toJavaObject(JSONObject.parseObject(result), BaseResponse.class);
            log.info("response:{}" + JSON.toJSONString(response));
        } catch (Exception e) {
            log.error("调用验证接口失败" + e.getMessage());
        }
        if (response != null && response.getData() != null) {
            return null;
        }
        return "登录密码输入错误，请重新输入！";
    }

    /**
     * Only the id is set on the probe entity, so the query matches on that field alone and returns
     * a single order.
     */
    private OrderEntity getOrderById(String id) {
        QueryWrapper<OrderEntity> queryWrapper = new QueryWrapper<>();
        OrderEntity wrapperEntity = new OrderEntity();
        wrapperEntity.setXId(id);
        queryWrapper.setEntity(wrapperEntity);
        return baseInquiryOrderService.getOne(queryWrapper);
    }

    @Override
    public BaseResponse<List<ServicePayBillEntity>> getBusinessBill(RequestBusinessBillVo param) {
        // An empty or null work service code queries every bill. Any code other than the HOS or
        // NOS codes returns an empty success without querying.
        if (StringUtils.isNotEmpty(param.getWorkServiceCode())) {
            if (!ServiceTypeEnum.HOS.getCode().equals(param.getWorkServiceCode())
                    && !ServiceTypeEnum.NOS.getCode().equals(param.getWorkServiceCode())) {
                return BaseResponse.success(new ArrayList<>());
            }
        }
        List<ServicePayBillEntity> servicePayBillEntities = servicePayBillMapper.selectBillList(param);
        log.info("servicePayBillEntities:{}" + JSON.toJSONString(servicePayBillEntities));
        return BaseResponse.success(servicePayBillEntities);
    }

    @Override
    public BaseResponse<List<ExpenseRespData>> getExpense(ExpenseReqSubject reqVo){
        log.info("传入参数ExpenseReqSubject：{}",reqVo);
        // A null or empty result gives an error with the NOT_FOUND display text rather than an
        // empty success list.
        List<ExpenseRespData> data = servicePayBillMapper.selectExpense(reqVo);
        if(CollectionUtils.isEmpty(data)){
            return BaseResponse.error(ErrorCodeEnum.NOT_FOUND.getDisplay());
        }
        log.info("查询结果List<ExpenseRespData>:{}", JSON.toJSONString(data));
        return BaseResponse.success(data);
    }
}
