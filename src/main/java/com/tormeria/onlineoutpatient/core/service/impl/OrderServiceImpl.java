/*
 * Creates, cancels, reconciles and lists online consultation orders for patients and doctors, and
 * builds medical-record and HIS registration views. Order creation reads the doctor's service
 * config for price and limits and checks capacity against a daily limit or a schedule record. It
 * then writes an order row and an admission row that share the order's XId, reduces schedule
 * capacity for booked slots and queues delayed tasks through OrderSender. Zero-price orders are
 * marked paid at once; all other orders wait in the to-pay state. List methods query the mappers,
 * then add remote doctor info, patient data, HIS own-cost pricing and evaluation state to each
 * row, and map order and admission status pairs to display statuses. Redis holds medicare undo
 * payloads read on cancel and cached order details.
 */
package com.tormeria.onlineoutpatient.core.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.doctor.basedata.api.vo.UcUserEvaluationVO;
import com.doctoruser.api.pojo.base.dto.DoctorBaseInfoDTO;
import com.doctoruser.api.pojo.base.dto.FeignQueryDocAndTeamInfoDTO;
import com.doctoruser.api.pojo.base.dto.doctor.QueryPersonnelInfoReq;
import com.doctoruser.api.pojo.base.dto.verify.DocAllInfoDto;
import com.doctoruser.api.pojo.base.vo.DoctorAllInfoVo;
import com.doctoruser.api.pojo.base.vo.FeignQueryDocAndTeamInfoVo;
import com.doctoruser.api.pojo.base.vo.doctor.PersonnelInfo;
import com.tormeria.card.common.CardServiceApi;
import com.tormeria.card.common.vo.CardDetailsInfoReqVO;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.common.pojo.vo.card.CardDetailQueryReqVO;
import com.tormeria.common.pojo.vo.card.CardDetailRespVO;
import com.tormeria.framework.page.PageResult;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.framework.utils.IdCardUtil;
import com.tormeria.onlineoutpatient.common.dto.GetDoctorNetinquiryOrdersDTO;
import com.tormeria.onlineoutpatient.common.dto.QueryDoctorNetinquiryOrdersDTO;
import com.tormeria.onlineoutpatient.common.dto.QueryPatientNetinquiryOrdersDTO;
import com.tormeria.onlineoutpatient.common.dto.QuiryDoctorNetinquiryOrderDTO;
import com.tormeria.onlineoutpatient.common.dto.QuiryPatientNetinquiryOrderDTO;
import com.tormeria.onlineoutpatient.common.dto.admission.OrderInfoDTO;
import com.tormeria.onlineoutpatient.common.dto.order.OrderCreateDTO;
import com.tormeria.onlineoutpatient.common.dto.order.OrderCreateResponseDTO;
import com.tormeria.onlineoutpatient.common.dto.order.QueryNoSourceDto;
import com.tormeria.onlineoutpatient.common.util.ResultData;
import com.tormeria.onlineoutpatient.common.util.SystemConstants;
import com.tormeria.onlineoutpatient.common.vo.CancelOrderReqVO;
import com.tormeria.onlineoutpatient.common.vo.DoctorNetinquiryOrderListVo;
import com.tormeria.onlineoutpatient.common.vo.DrugsNewVo;
import com.tormeria.onlineoutpatient.common.vo.GetCardNoReqVo;
import com.tormeria.onlineoutpatient.common.vo.GetPayRecordDetailReq;
import com.tormeria.onlineoutpatient.common.vo.GetPayRecordDetailRes;
import com.tormeria.onlineoutpatient.common.vo.PatientNetinquiryOrderListVo;
import com.tormeria.onlineoutpatient.common.vo.PrescriptionsNewVo;
import com.tormeria.onlineoutpatient.common.vo.RegisteredRecordResVo;
import com.tormeria.onlineoutpatient.common.vo.ReportReq;
import com.tormeria.onlineoutpatient.common.vo.ReportRes;
import com.tormeria.onlineoutpatient.common.vo.ServiceConfigVo;
import com.tormeria.onlineoutpatient.common.vo.UpdateOrderForReconciliationReqVo;
import com.tormeria.onlineoutpatient.common.vo.order.GetMedicalRecordDetailReqVo;
import com.tormeria.onlineoutpatient.common.vo.order.GetMedicalRecordDetailResVo;
import com.tormeria.onlineoutpatient.common.vo.order.GetMedicalRecordReqVo;
import com.tormeria.onlineoutpatient.common.vo.order.GetMedicalRecordResVo;
import com.tormeria.onlineoutpatient.common.vo.order.OnlineOutPatientUseRecordVo;
import com.tormeria.onlineoutpatient.common.vo.order.PatientNetOrderVo;
import com.tormeria.onlineoutpatient.common.vo.order.PatientNetOrderVoRes;
import com.tormeria.onlineoutpatient.common.vo.order.PatientNetOrdersReq;
import com.tormeria.onlineoutpatient.common.vo.order.ReqDoctorMedicalRecordsInfoVo;
import com.tormeria.onlineoutpatient.common.vo.order.ReqDoctorMedicalRecordsVo;
import com.tormeria.onlineoutpatient.common.vo.order.ResDoctorMedicalRecordsInfoVo;
import com.tormeria.onlineoutpatient.common.vo.order.ResDoctorMedicalRecordsVo;
import com.tormeria.onlineoutpatient.common.vo.pay.ResponseNotifyRestVo;
import com.tormeria.onlineoutpatient.core.business.callbackwhilepaysuccess.core.MedicarePaymentService;
import com.tormeria.onlineoutpatient.core.business.callbackwhilepaysuccess.core.UpdateOrderRecordService;
import com.tormeria.onlineoutpatient.core.common.constants.CommonConstants;
import com.tormeria.onlineoutpatient.core.common.enums.AdmissionStatusEnum;
import com.tormeria.onlineoutpatient.core.common.enums.ChannelCodeEnum;
import com.tormeria.onlineoutpatient.core.common.enums.DoctorNetinquiryOrderStatusEnum;
import com.tormeria.onlineoutpatient.core.common.enums.GenderEnum;
import com.tormeria.onlineoutpatient.core.common.enums.JxHosNameEnum;
import com.tormeria.onlineoutpatient.core.common.enums.OrderStatusEnum;
import com.tormeria.onlineoutpatient.core.common.enums.OrganTypeEnum;
import com.tormeria.onlineoutpatient.core.common.enums.PatientNetinquiryOrderStatusEnum;
import com.tormeria.onlineoutpatient.core.common.enums.PayChannelEnum;
import com.tormeria.onlineoutpatient.core.common.enums.ServiceTypeEnum;
import com.tormeria.onlineoutpatient.core.common.enums.SubscribeEnum;
import com.tormeria.onlineoutpatient.core.common.properties.ProjProperties;
import com.tormeria.onlineoutpatient.core.dao.AdmissionMapper;
import com.tormeria.onlineoutpatient.core.dao.DoctorTeamMapper;
import com.tormeria.onlineoutpatient.core.dao.InquiryMchCodeMapper;
import com.tormeria.onlineoutpatient.core.dao.OrderMapper;
import com.tormeria.onlineoutpatient.core.dao.PatientMapper;
import com.tormeria.onlineoutpatient.core.dao.PatientMedicalPictureMapper;
import com.tormeria.onlineoutpatient.core.dao.PatientMedicalRecordMapper;
import com.tormeria.onlineoutpatient.core.dao.ScheduleRecordMapper;
import com.tormeria.onlineoutpatient.core.dao.TeamDoctorInfoMapper;
import com.tormeria.onlineoutpatient.core.model.AdmissionEntity;
import com.tormeria.onlineoutpatient.core.model.EvaluationEntity;
import com.tormeria.onlineoutpatient.core.model.InquiryMchCodeEntity;
import com.tormeria.onlineoutpatient.core.model.InquiryServiceConfigEntity;
import com.tormeria.onlineoutpatient.core.model.OrderEntity;
import com.tormeria.onlineoutpatient.core.model.PatientEntity;
import com.tormeria.onlineoutpatient.core.model.ScheduleRecordEntity;
import com.tormeria.onlineoutpatient.core.model.ScheduleTimeIntervalEntity;
import com.tormeria.onlineoutpatient.core.sender.OrderSender;
import com.tormeria.onlineoutpatient.core.service.HisTemplateService;
import com.tormeria.onlineoutpatient.core.service.InquiryServiceConfigService;
import com.tormeria.onlineoutpatient.core.service.OrderService;
import com.tormeria.onlineoutpatient.core.service.PayAsyncService;
import com.tormeria.onlineoutpatient.core.service.PayCallBackService;
import com.tormeria.onlineoutpatient.core.service.client.DoctorInfofeignClient;
import com.tormeria.onlineoutpatient.core.service.client.DoctorUserEvaluationFeignClient;
import com.tormeria.onlineoutpatient.core.service.manager.GnHisManagerService;
import com.tormeria.onlineoutpatient.core.service.remotecall.InternetHospitalDetailInfoService;
import com.tormeria.onlineoutpatient.core.utils.DateUtils;
import com.tormeria.onlineoutpatient.core.utils.HttpKit;
import com.tormeria.onlineoutpatient.core.utils.IDCardUtil;
import com.tormeria.onlineoutpatient.core.utils.PageUtil;
import com.tormeria.onlineoutpatient.core.utils.RedisUtil;
import com.tormeria.onlineoutpatient.core.utils.id.UUIDUtil;
import com.tormeria.onlineoutpatient.core.vo.ActivityRegisteredReqVo;
import com.tormeria.onlineoutpatient.core.vo.GetCardNoResVoNew;
import com.tormeria.onlineoutpatient.core.vo.GetPatientPayInfoVoRes;
import com.tormeria.onlineoutpatient.core.vo.GetPatientPayOrderDetailVoRes;
import com.tormeria.onlineoutpatient.core.vo.GetPatientPaySuccessInfoVoRes;
import com.tormeria.onlineoutpatient.core.vo.HisDeptAndDocCodeVo;
import com.tormeria.onlineoutpatient.core.vo.HisMedicalsReqVo;
import com.tormeria.onlineoutpatient.core.vo.InternetHospitalEntity;
import com.tormeria.onlineoutpatient.core.vo.MedOrderVo;
import com.tormeria.onlineoutpatient.core.vo.OrderCheckForPlatformReqVo;
import com.tormeria.onlineoutpatient.core.vo.OrderCheckPlatVo;
import com.tormeria.onlineoutpatient.core.vo.OrderTaskVo;
import com.tormeria.onlineoutpatient.core.vo.QueryOrderDto;
import com.tormeria.onlineoutpatient.core.vo.ReqPatientPayOrderListVo;
import com.tormeria.onlineoutpatient.core.vo.RequestRefundVo;
import com.tormeria.onlineoutpatient.core.vo.ResPatientInformationVo;
import com.tormeria.onlineoutpatient.core.vo.ResPatientPayOrderListVo;
import com.tormeria.onlineoutpatient.core.vo.hisreqandresvo.PatientInfoVo;
import com.tormeria.onlineoutpatient.core.vo.hisreqandresvo.PreSettlementReqVo;
import com.tormeria.onlineoutpatient.core.vo.hisreqandresvo.PreSettlementResVo;
import com.tormeria.onlineoutpatient.core.vo.hisreqandresvo.TransModelVo;
import com.tormeria.onlineoutpatient.core.vo.workservice.GetDocServiceConfigReq;
import com.tormeria.sysinfocloudcommon.vo.medical.MedicalSortVo;
import com.tormeria.sysinfocloudcommon.vo.medical.PatientDynamicMedicalEntityVo;
import com.tormeria.sysinfocloudcommon.vo.medical.PatientDynamicMedicalIdVo;
import com.tormeria.usercenter.client.CardClient;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * Spring singleton whose fields are only injected collaborators and constants, so no request state
 * lives on the instance between calls.
 */
@Service
public class OrderServiceImpl implements OrderService {

    private static final Logger log = LoggerFactory.getLogger(OrderServiceImpl.class);

    /**
     * Reconciliation type value that allows the status-only branch in
     * updateOrderForReconciliation; a request with any other type goes straight to the refund
     * call.
     */
    public static final Integer UPDATE_ORDER_STATUS_SIGN = 2;
    @Autowired
    private PatientMapper patientMapper;
    @Autowired
    private OrderMapper orderMapper;

    @Autowired
    private InquiryServiceConfigService inquiryServiceConfigService;

    /**
     * Used for single-row service-config lookups with "limit 1", both for the doctor-side
     * countdown and for the no-source check.
     */
    @Autowired
    private BaseInquiryServiceConfigServiceImpl baseService;

    /**
     * Publishes delayed OrderTaskVo messages keyed by the order XId: type 1 for orders left to
     * pay, type 2 for every free order, and types 3 and 4 for free orders that booked a schedule
     * slot.
     */
    @Autowired
    private OrderSender orderSender;

    @Autowired
    private ScheduleRecordMapper scheduleRecordMapper;

    @Autowired
    private CardClient cardClient;
    @Autowired
    private AdmissionMapper admissionMapper;

    @Autowired
    private PayCallBackService payCallBackService;

    @Autowired
    private ProjProperties projProperties;

    @Autowired
    private InternetHospitalDetailInfoService internetHospitalDetailInfoService;

    @Autowired
    private PayAsyncService payAsyncService;

    @Autowired
    private PatientMedicalRecordMapper patientMedicalRecordMapper;

    @Autowired
    private PatientMedicalPictureMapper patientMedicalPictureMapper;

    @Autowired
    private BaseScheduleTimeIntervalServiceImpl baseScheduleTimeIntervalService;

    @Autowired
    private BaseInquiryOrderServiceImpl baseInquiryOrderService;

    @Autowired
    private DoctorUserEvaluationFeignClient doctorUserEvaluationFeignClient;

    @Autowired
    private InquiryMchCodeMapper inquiryMchCodeMapper;

    @Autowired
    private HisTemplateService hisTemplateService;

    @Autowired
    private DoctorTeamMapper doctorTeamMapper;

    @Autowired
    private DoctorInfofeignClient doctorClient;

    @Autowired
    private TeamDoctorInfoMapper teamDoctorInfoMapper;

    /**
     * Queried for the evaluations of an admission when building service-package usage records;
     * only the first returned evaluation is read.
     */
    @Autowired
    private DoctorUserEvaluationFeignClient evaluationFeignClient;

    @Autowired
    private BaseEvaluationServiceImpl baseEvaluationService;

    @Autowired
    private MedicarePaymentService medicarePaymentService;

    @Autowired
    private UpdateOrderRecordService updateOrderRecordService;

    @Autowired
    private CardServiceApi cardServiceApi;

    @Autowired
    private GnHisManagerService gnHisManagerService;

    /**
     * Holds the medicare undo payload under "yb_" plus the order XId, which cancelOrder reads and
     * deletes, and cached order details under "yyy_order" plus the order id.
     */
    @Autowired
    private RedisUtil redisUtil;

    /**
     * Compared as a Byte against the evaluation display flag, so only displayed evaluations turn a
     * finished admission into the reviewed state in the patient list.
     */
    private static final String EVALUATION_DISPLAYED = "1";

    /**
     * Shared description for every closed, rejected or refunded doctor-side status, used in place
     * of the status enum's own description.
     */
    private static final String STATUS_DESC = "已失效";


    /**
     * Passes straight to the mapper with no check of the current status, so the caller decides
     * whether the transition is valid.
     */
    @Override
    public void updateStatusById(String id, Integer status) {
        orderMapper.updateStatusById(id, status);
    }

    /**
     * Returns whatever the mapper finds, null when no order has this id.
     */
    @Override
    public OrderEntity findById(String id) {
        return orderMapper.findById(id);
    }

    /**
     * Returns an error response with nothing written when the service config, capacity check, HIS
     * code lookup or HYT pre-settlement fails. After the insert, the order is updated once with
     * its final status, and the admission row, capacity change, delayed tasks and chat session
     * follow.
     */
    @Override
    public BaseResponse<OrderCreateResponseDTO> createOrder(OrderCreateDTO orderCreateDTO) {
        log.info("入参orderCreateDTO:" + orderCreateDTO.toString());
        // Price, daily limit, service period and allowed count all come from the doctor's service
        // config, not from the client, so a null config stops creation before any read of
        // capacity.
        ServiceConfigVo serviceConfig = calculateOrderPrice(orderCreateDTO.getOrganId(), orderCreateDTO.getDoctorId(), orderCreateDTO.getServType(), orderCreateDTO.getDeptId());
        if (serviceConfig == null) {
            return BaseResponse.error("获取医生在线问诊服务信息失败");
        }
        // With neither schedule date nor schedule id the order is on demand and today's orders are
        // counted against dailyLimit. Otherwise the schedule record's availableCount must be
        // positive.
        if (StringUtils.isEmpty(orderCreateDTO.getScheduleDate()) && StringUtils.isEmpty(orderCreateDTO.getScheduleId())) {
            String scheduleDate = DateUtils.dateToSimpleString(new Date());
            Integer orderCount = orderMapper.countDoctorTodayOrders(orderCreateDTO.getDoctorId(), orderCreateDTO.getOrganId(), scheduleDate, orderCreateDTO.getServType());
            // A dailyLimit of -1 means no limit. With limit 10 and 10 orders today the first
            // clause is true and the request is refused; with limit -1 the second clause is false,
            // so any count passes.
            if(orderCount >= serviceConfig.getDailyLimit() && -1 != serviceConfig.getDailyLimit()){
                return BaseResponse.error("医生当日服务已达上限");
            }
        } else {
            // A schedule date without a schedule id is rejected. A schedule id without a date
            // still passes this availableCount check, but the slot fields are copied onto the
            // order further down only when both are present.
            if (StringUtils.isEmpty(orderCreateDTO.getScheduleId())) {
                return BaseResponse.error("排班信息不能为空");
            } else {
                QueryWrapper<ScheduleRecordEntity> objectQueryWrapper = new QueryWrapper<>();
                ScheduleRecordEntity scheduleRecordEntity = new ScheduleRecordEntity();
                // The schedule id must be numeric, since Long.valueOf throws NumberFormatException
                // otherwise, and it must match an existing record because availableCount is read
                // from the result.
                scheduleRecordEntity.setId(Long.valueOf(orderCreateDTO.getScheduleId()));
                objectQueryWrapper.setEntity(scheduleRecordEntity);
                ScheduleRecordEntity scheduleRecordOne = scheduleRecordMapper.selectOne(objectQueryWrapper);
                log.info("scheduleRecordEntity1{}", JSON.toJSONString(scheduleRecordOne));
                // Zero or negative remaining slots refuse the booking. The count is only read
                // here; it is reduced after the order and admission rows are written.
                if(scheduleRecordOne.getAvailableCount() <= 0){
                    return BaseResponse.error("医生当日服务已达上限");
                }
            }
        }
        //实际的订单金额，由服务端计算并返回
        BigDecimal doctorPrice = serviceConfig.getPrice();
        //服务项名称
        String serviceName = ServiceTypeEnum.getDesc(orderCreateDTO.getServType());

        //appCode可能会一直没有，需要给数据库appCode赋默认值  写一个校验
        OrderEntity orderEntity = new OrderEntity();
        // A blank appCode is replaced by the internet hospital's own appCode, and if that is blank
        // too the order keeps none. The mch-code lookup further down still uses the request's
        // appCode, not this fallback.
        if (StringUtils.isBlank(orderCreateDTO.getAppCode())) {
            //维护一开始没有appCode, 扫描没有给复诊的个付到his, 读医院表，为他赋appCode
            InternetHospitalEntity internetHospitalEntity = internetHospitalDetailInfoService.getInternetHospitalInfo(orderCreateDTO.getHospitalId(), projProperties.getInternetHospitalUrl());
            if (StringUtils.isNotBlank(internetHospitalEntity.getAppCode())) {
                orderEntity.setAppCode(internetHospitalEntity.getAppCode());
            }
        } else {
            orderEntity.setAppCode(orderCreateDTO.getAppCode());
        }

        OrderCreateResponseDTO responseDTO = new OrderCreateResponseDTO();
        // 属性装配  手写
        orderEntity.setHospitalId(orderCreateDTO.getHospitalId());
        orderEntity.setHospitalName(orderCreateDTO.getHospitalName());
        // The hospital id also serves as the order's organId, and the admission's organId is later
        // taken from it, so both rows carry the hospital id rather than the request's organId.
        orderEntity.setOrganId(orderCreateDTO.getHospitalId());
        orderEntity.setDoctorId(orderCreateDTO.getDoctorId());
        orderEntity.setPatientId(orderCreateDTO.getPatientId());
        orderEntity.setDoctorType(orderCreateDTO.getDoctorType());
        orderEntity.setMedicalRecordId(orderCreateDTO.getMedicalRecordId());
        //订单金额
        orderEntity.setPayAmount(doctorPrice);
        //服务类型
        orderEntity.setServType(orderCreateDTO.getServType());
        // 订单号
        orderEntity.setOrderSeq(UUIDUtil.generateViewId());
        orderEntity.setPatientUserId(orderCreateDTO.getPatientUserId());
        orderEntity.setHospFlag(orderCreateDTO.getHospFlag());
        //科室id
        if (orderCreateDTO.getDeptId() != null) {
            orderEntity.setDeptId(Long.valueOf(orderCreateDTO.getDeptId()));
        }
        //科室名称
        if (orderCreateDTO.getDeptName() != null) {
            orderEntity.setDeptName(orderCreateDTO.getDeptName());
        }
        //医生真实姓名
        orderEntity.setDoctorName(orderCreateDTO.getDoctorName());
        //VH公众号统一下单流水号重新赋值
        orderEntity.setDealSeq(UUIDUtil.generateViewId());
        // Slot details are copied only when both schedule date and id are present. A date that
        // fails to parse is only printed, and leaves the order's scheduleDate null, so later
        // checks on the order's scheduleDate treat it as unscheduled.
        if (null != orderCreateDTO.getScheduleDate() && StringUtils.isNotEmpty(orderCreateDTO.getScheduleId())) {
            //将String类型转换为Date类型
            Date date = null;
            try {
                date = DateUtils.strToDate(orderCreateDTO.getScheduleDate(), "yyyy-MM-dd");
            } catch (ParseException e) {
                e.printStackTrace();
            }


            // 排班编号,排班开始日期,排班开始时间,排班结束时间 将排班编号,排班开始日期,排班开始时间,排班结束时间一起存入到订单中
            QueryWrapper<ScheduleRecordEntity> objectQueryWrapper = new QueryWrapper<>();
            ScheduleRecordEntity scheduleRecordEntity = new ScheduleRecordEntity();
            scheduleRecordEntity.setId(Long.valueOf(orderCreateDTO.getScheduleId()));
            objectQueryWrapper.setEntity(scheduleRecordEntity);
            // The record is fetched again because the earlier capacity query lives only in the
            // other branch. Start and end times are stored as the record holds them; an end time
            // such as "17:30" is later turned into a full timestamp by appending ":00".
            ScheduleRecordEntity scheduleOne = scheduleRecordMapper.selectOne(objectQueryWrapper);
            log.info("scheduleOne{}", JSON.toJSONString(scheduleOne));
            orderEntity.setScheduleStartTime(scheduleOne.getStartTime());
            orderEntity.setScheduleEndTime(scheduleOne.getEndTime());
            orderEntity.setScheduleId(orderCreateDTO.getScheduleId());

            //返回订单时段
            responseDTO.setScheduleStartTime(orderEntity.getScheduleStartTime());
            responseDTO.setScheduleEndTime(orderEntity.getScheduleEndTime());
            responseDTO.setScheduleDate(orderCreateDTO.getScheduleDate());
            responseDTO.setScheduleRange(orderCreateDTO.getScheduleRange());
            orderEntity.setScheduleRange(orderCreateDTO.getScheduleRange());
            orderEntity.setScheduleDate(date);
        }
        //服务期限
        orderEntity.setServTime(serviceConfig.getServTime());
        //期限内服务次数
        orderEntity.setTotalNum(serviceConfig.getNumLimit());


        // New rows start at version 0. The XId is the order's key, returned to the client as
        // orderId and used as the id of every delayed task sent below.
        orderEntity.setXVersion(0L);
        String uuid = UUIDUtil.generateViewId();
        orderEntity.setXId(uuid);
        orderEntity.setIdCard(orderCreateDTO.getIdcard());
        //未配置医院his时，自费金额即为下单金额
        log.info("orderEntity:{}" + orderEntity.toString());

        // Finds the hospital's HIS config by the request appCode and organId. A missing row or
        // blank hisUrl means no HIS, so the full price is reported as own cost at two decimals: 50
        // becomes "50.00" and 12.345 becomes "12.35" under HALF_UP.
        QueryWrapper wrapper = new QueryWrapper();
        InquiryMchCodeEntity inquiryMchCodeEntity = new InquiryMchCodeEntity();
        inquiryMchCodeEntity.setAppCode(orderCreateDTO.getAppCode());
        inquiryMchCodeEntity.setHospitalId(orderCreateDTO.getOrganId());
        log.info("inquiryMchCodeEntity:{}" + inquiryMchCodeEntity.toString());
        wrapper.setEntity(inquiryMchCodeEntity);
        InquiryMchCodeEntity entity = inquiryMchCodeMapper.selectOne(wrapper);
        log.info("entity:{}" + JSON.toJSONString(entity));
        if (null == entity || StringUtils.isEmpty(entity.getHisUrl())) {
            log.info("没有配置his");
            BigDecimal bigDecimal = doctorPrice.setScale(2, BigDecimal.ROUND_HALF_UP);
            responseDTO.setOwnCost(bigDecimal.toString());
        }
        // HIS department and doctor codes are required for every order, not only for
        // pre-settlement; a null result stops creation before anything is stored.
        HisDeptAndDocCodeVo hisDeptAndDocCode = internetHospitalDetailInfoService.getHisDeptAndDocCode(orderCreateDTO.getDeptId(), orderCreateDTO.getDoctorId());
        if(null == hisDeptAndDocCode){
            return BaseResponse.error("医生服务调用出错");
        }
        PatientEntity patientEntity = patientMapper.selectById(orderCreateDTO.getPatientId());
        // Pre-settlement runs only for NOS orders of a patient that exists, at a hospital whose
        // mch-code row has a hisUrl and appCode "HYT". A true result means failure and stops
        // creation before the insert.
        if (orderCreateDTO.getServType().equals(ServiceTypeEnum.NOS.getValue()) && null != patientEntity && null != entity && StringUtils.isNotEmpty(entity.getHisUrl()) && "HYT".equals(entity.getAppCode())) {
            boolean preSettlementFailed = HYTPreSettlement(orderCreateDTO, doctorPrice, orderEntity, responseDTO, entity, hisDeptAndDocCode, patientEntity);
            if(preSettlementFailed){
                return BaseResponse.error("预结算失败,请勿下单");
            }
        }
        // The patient's fund type is copied for NOS orders whose resolved appCode is "HYT"; the
        // patient row must exist for this branch.
        if (orderCreateDTO.getServType().equals(ServiceTypeEnum.NOS.getValue()) && "HYT".equals(orderEntity.getAppCode())) {
            orderEntity.setFundType(patientEntity.getFundType());
        }


        // orderId in the response is the order XId, the same value used for the admission's
        // orderId and the delayed tasks.
        responseDTO.setOrderId(uuid);
        //订单流水号和公众号统一下单流水号
        responseDTO.setDealSeq(orderEntity.getDealSeq());
        responseDTO.setOrderSeq(orderEntity.getOrderSeq());
        responseDTO.setXCreateTime(orderEntity.getXCreateTime());
        responseDTO.setServiceName(serviceName);
        responseDTO.setPayAmount(orderEntity.getPayAmount());
        responseDTO.setPayPrice(doctorPrice);
        responseDTO.setHospitalName(orderEntity.getHospitalName());
        responseDTO.setDeptName(orderEntity.getDeptName());
        responseDTO.setDocName(orderEntity.getDoctorName());
        // createAdmissionEntity copies the order's XId as the admission's orderId, so the XId must
        // be assigned before this call. The millisecond-based admission XId it sets is replaced by
        // a UUID below, and currentNum starts equal to totalNum.
        AdmissionEntity admissionEntity = createAdmissionEntity(orderEntity);
        admissionEntity.setServTime(orderEntity.getServTime());
        admissionEntity.setTotalNum(orderEntity.getTotalNum());
        admissionEntity.setCurrentNum(orderEntity.getTotalNum());
        admissionEntity.setDoctorName(orderEntity.getDoctorName());
        admissionEntity.setOrganId(orderEntity.getHospitalId());
        admissionEntity.setPauseTime(0L);
        admissionEntity.setXId(UUIDUtil.getUUID());
        log.info("订单:" + JSON.toJSONString(orderEntity));
        // The order is inserted without a status and then updated with one of two statuses below;
        // the admission row is inserted only after that status is chosen.
        Integer result = orderMapper.insert(orderEntity);

        // Free path: in this method totCost is filled only by the HYT pre-settlement copy, so a
        // pre-settled order never takes this path, even when the configured price is zero.
        if (StringUtils.isEmpty(orderEntity.getTotCost()) && doctorPrice.compareTo(BigDecimal.ZERO) == 0) {
            log.info("0元原订单新增");
            // A free order is paid at once through the NOPAY channel, so it never enters the
            // to-pay state and gets no type 1 task.
            orderEntity.setPaymentTime(new Date());
            orderEntity.setPayMethod(ChannelCodeEnum.NOPAY.getValue());
            orderEntity.setStatus(OrderStatusEnum.PAID.getValue());
            orderEntity.setXId(orderEntity.getXId());
            log.info("新增orderEntity:" + orderEntity.toString());
            orderMapper.updateById(orderEntity);
            log.info("更新后orderEntity:" + orderEntity.toString());
            // Scheduled free orders wait for admission until their slot ends: the schedule date
            // string plus " " plus an end time "17:30" plus ":00" gives that day at 17:30:00.
            // Unscheduled ones get one day from now in TO_BE_RECEIVED.
            if(null != orderEntity.getScheduleDate() && StringUtils.isNotEmpty(orderEntity.getScheduleId())){
                log.info("排班0元新增");
                admissionEntity.setStatus(AdmissionStatusEnum.WAIT_ADMISSION.getValue());
                Date scheduleDate = orderEntity.getScheduleDate();
                String scheduleDateStr = DateUtils.dateToSimpleString(scheduleDate);
                String scheduleEndTime = orderEntity.getScheduleEndTime();
                String newDateTimeStr = scheduleDateStr +" "+scheduleEndTime+":00";
                Date expirationDateTime = DateUtils.stringToFullDate(newDateTimeStr);
                admissionEntity.setEndTime(expirationDateTime);
            }else{
                log.info("非排班0元新增");
                admissionEntity.setEndTime(DateUtils.getDateAfter(new Date(),1));
                admissionEntity.setStatus(AdmissionStatusEnum.TO_BE_RECEIVED.getValue());
            }
            log.info("admissionEntity{}", JSON.toJSONString(admissionEntity));
            admissionMapper.insertAdvisoryRecord(admissionEntity);
            //如果当前用户的的操作是预约，预约成功后，在排班表中，减掉一次预约可用
            if(null != orderCreateDTO.getScheduleDate() && StringUtils.isNotEmpty(orderCreateDTO.getScheduleId())){
                QueryWrapper<ScheduleRecordEntity> objectQueryWrapper = new QueryWrapper<>();
                ScheduleRecordEntity scheduleRecordEntity = new ScheduleRecordEntity();
                scheduleRecordEntity.setId(Long.valueOf(orderCreateDTO.getScheduleId()));
                objectQueryWrapper.setEntity(scheduleRecordEntity);
                ScheduleRecordEntity scheduleRecordOne = scheduleRecordMapper.selectOne(objectQueryWrapper);
                if(null != scheduleRecordOne){
                    scheduleRecordMapper.reduceAvailableCount(scheduleRecordOne.getId());
                }
                OrderTaskVo orderTaskVo3 = new OrderTaskVo();
                orderTaskVo3.setType(3);
                orderTaskVo3.setId(uuid);
                orderSender.sendDelay(orderTaskVo3);
                OrderTaskVo orderTaskVo4 = new OrderTaskVo();
                orderTaskVo4.setType(4);
                orderTaskVo4.setId(uuid);
                orderSender.sendDelay(orderTaskVo4);

            }
            // Type 2 is queued for every free order, scheduled or not, followed by the chat
            // session and the async task.
            OrderTaskVo orderTaskVo2 = new OrderTaskVo();
            orderTaskVo2.setType(2);
            orderTaskVo2.setId(uuid);
            orderSender.sendDelay(orderTaskVo2);
            //添加聊天信息
            payAsyncService.createImSession(orderEntity, admissionEntity);
            //订单创建时添加聊天消息
            payAsyncService.asyncTask(orderEntity, admissionEntity);

            return BaseResponse.success(responseDTO);
        }

        //无论是排班还是非排班，下单后都先是待支付状态
        orderEntity.setStatus(OrderStatusEnum.TOPAY.getValue());

        //就诊状态0
        admissionEntity.setStatus(0);
        // Non-free orders take this path: order status TOPAY and admission status 0 until payment.
        // This update goes through baseInquiryOrderService rather than orderMapper.
        log.info("非0元订单新增创建订单参数：{}", JSON.toJSONString(orderEntity));
        orderEntity.setXId(orderEntity.getXId());
        //更新
        baseInquiryOrderService.updateById(orderEntity);
        log.info("非0元新增创建就诊参数：" + admissionEntity.toString());
        admissionMapper.insertAdvisoryRecord(admissionEntity);
        //如果当前用户的的操作是预约，预约成功后，在排班表中，减掉一次预约可用
        if(null != orderEntity.getScheduleDate() && StringUtils.isNotEmpty(orderEntity.getScheduleId())){
            //将String类型转换为Date类型
            Date date = null;
            try {
                date = DateUtils.strToDate(orderCreateDTO.getScheduleDate(), "yyyy-MM-dd");
            } catch (ParseException e) {
                e.printStackTrace();
            }

            QueryWrapper<ScheduleRecordEntity> objectQueryWrapper = new QueryWrapper<>();
            ScheduleRecordEntity scheduleRecordEntity = new ScheduleRecordEntity();
            scheduleRecordEntity.setId(Long.valueOf(orderCreateDTO.getScheduleId()));
            objectQueryWrapper.setEntity(scheduleRecordEntity);
            ScheduleRecordEntity scheduleRecordOne = scheduleRecordMapper.selectOne(objectQueryWrapper);
            if(null != scheduleRecordOne){
                scheduleRecordMapper.reduceAvailableCount(scheduleRecordOne.getId());
            }
        }
        //启动订单超过规定时间,自动取消订单
        OrderTaskVo orderTaskVo1 = new OrderTaskVo();
        // Type 1 is sent only for orders left in TOPAY; its id is the order XId returned to the
        // client.
        orderTaskVo1.setType(1);
        orderTaskVo1.setId(uuid);
        log.info("过期未支付取消订单定时任务参数：{}", orderTaskVo1.toString());
        orderSender.sendDelay(orderTaskVo1);
        //添加聊天信息
        payAsyncService.createImSession(orderEntity, admissionEntity);
        log.info("创建订单返回参数：" + JSON.toJSONString(responseDTO));
        return BaseResponse.success(responseDTO);
    }

    /**
     * Returns true on failure (null response or result "-1") and false on success. On success it
     * copies the HIS response onto both the order and the response, so fields with matching names,
     * totCost among them, replace what was set earlier.
     */
    private boolean HYTPreSettlement(OrderCreateDTO orderCreateDTO, BigDecimal doctorPrice, OrderEntity orderEntity, OrderCreateResponseDTO responseDTO, InquiryMchCodeEntity entity, HisDeptAndDocCodeVo hisDeptAndDocCode, PatientEntity patientEntity) {
        log.info("patientEntity:" + patientEntity.toString());
        log.info("entity:{}" + entity.toString());
        PreSettlementReqVo preSettlementReqVo = new PreSettlementReqVo();
        PatientInfoVo patientInfoVo = new PatientInfoVo();
        patientInfoVo.setBirthDay(patientEntity.getBirthDates());
        patientInfoVo.setCardNO(patientEntity.getMedicalNO());
        patientInfoVo.setSex(patientEntity.getGender().toString());
        patientInfoVo.setPhone(patientEntity.getAccountPhone());
        patientInfoVo.setName(patientEntity.getPatientName());
        patientInfoVo.setPactCode(patientEntity.getPactCode());
        patientInfoVo.setIdCard(orderCreateDTO.getCredNo());
        patientInfoVo.setAddress(patientEntity.getAddress());
        TransModelVo transModelVo = new TransModelVo();
        // Fixed machine, registration level, type and noon values are sent as they stand; the
        // patient's fundType is sent both as fundType and as markType.
        transModelVo.setMachineNO("byhl");
        transModelVo.setTransNO("");
        transModelVo.setBankTransNO("");
        preSettlementReqVo.setTransModelVo(transModelVo);
        preSettlementReqVo.setPatientInfoVo(patientInfoVo);
        preSettlementReqVo.setDeptCode(hisDeptAndDocCode.getDeptCode());
        preSettlementReqVo.setDoctCode(hisDeptAndDocCode.getDoctorCode());
        preSettlementReqVo.setRegLeve("15");
        preSettlementReqVo.setRegLeveName("互联网复诊号");
        preSettlementReqVo.setRegType("0");
        preSettlementReqVo.setFundType(patientEntity.getFundType());
        // hospFlag must be non-null here because toString is called on it.
        preSettlementReqVo.setHospFlag(orderCreateDTO.getHospFlag().toString());
        preSettlementReqVo.setMarkNO(patientEntity.getCardNo());
        preSettlementReqVo.setMarkType(patientEntity.getFundType());
        preSettlementReqVo.setNoonID("0");
        preSettlementReqVo.setOrderID("");
        preSettlementReqVo.setSchemaID("");
        preSettlementReqVo.setDeptName(hisDeptAndDocCode.getDeptName());
        preSettlementReqVo.setDoctName(hisDeptAndDocCode.getDoctorName());
        log.info("挂号预结算入参:" + preSettlementReqVo.toString());
        PreSettlementResVo preSettlementResVo = hisTemplateService.preSettlement(preSettlementReqVo);
        if (null != preSettlementResVo && !preSettlementResVo.getResult().equals("-1")) {
            BeanUtils.copyProperties(preSettlementResVo, orderEntity);
            BeanUtils.copyProperties(preSettlementResVo, responseDTO);
            // pubCost and totCost must be numeric strings, since the BigDecimal constructor throws
            // on null or non-numeric text.
            BigDecimal bd = new BigDecimal(preSettlementResVo.getPubCost());
            bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
            log.info("统筹金额转换值:" + JSON.toJSONString(bd.toString()));

            // Own cost is the service price minus the pooled amount, both at two decimals. A price
            // of 50 and a pubCost of "30.456" give 30.46 and an own cost of 19.54.
            BigDecimal price = doctorPrice.subtract(bd);
            price = price.setScale(2, BigDecimal.ROUND_HALF_UP);
            log.info("保留两位小数:" + JSON.toJSONString(price.toString()));

            // 返回自费价格
            responseDTO.setPrice(price.toString());
            // 订单自费金额
            orderEntity.setPrice(price.toString());
            // 保存订单总金额
            BigDecimal bigDecimal = new BigDecimal(orderEntity.getTotCost());
            // payAmount becomes the HIS total cost in place of the configured price. The
            // response's payAmount is read from the order after this call, so it shows the total
            // too.
            orderEntity.setPayAmount(bigDecimal);
        } else {
            return true;
        }
        return false;
    }

    //计算订单
    private ServiceConfigVo calculateOrderPrice(String organId, String doctorId, Integer servType, String deptId) {
        // Returns null both when the service returns nothing and when it reports failure, so
        // createOrder sees a single "not found" case.
        GetDocServiceConfigReq getServiceConfigReq = new GetDocServiceConfigReq();
        getServiceConfigReq.setDoctorId(doctorId);
        getServiceConfigReq.setOrganId(organId);
        getServiceConfigReq.setServType(servType);
        getServiceConfigReq.setDeptId(deptId);
        log.info("getServiceConfigReq:{}" + JSON.toJSONString(getServiceConfigReq));
        ResultData<ServiceConfigVo> resultData = inquiryServiceConfigService.getDoctorServiceInfo(getServiceConfigReq);
        log.info("医生服务信息:{}",resultData);
        if(resultData != null && resultData.isSuccess()){
            return resultData.getData();
        }
        log.info("查询医生服务信息失败");
        return null;
    }

    @Override
    public ResultData<List<PatientNetinquiryOrderListVo>> getPatientNetinquiryOrders(QueryPatientNetinquiryOrdersDTO dto) {
        // Clears any orderStatus the caller sent, so only setStatusConditions decides it; for
        // CANCEL and the not-handled tab it stays empty.
        dto.setOrderStatus("");

        // Scratch list that setStatusConditions joins into the comma-separated admStatus string
        // stored on the dto.
        List<String> admStatus = new ArrayList<>();
        // 根据前端的状态编号设置订单状态和就诊状态查询条件
        setStatusConditions(dto, admStatus);
        log.info("dto:{}" + dto.toString());
        // 先构建返回结果集合
        ResultData<List<PatientNetinquiryOrderListVo>> result = new ResultData<>();
        // pageNum must be non-null. Row offset for page 3 with page size 10 is (3-1)*10 = 20.
        // Without a page size the offset uses CommonConstants.PAGE_SIZE, while the mapper still
        // receives the null page size.
        Integer startRow =20;
        if (null != dto.getPageSize()) {
            startRow = (dto.getPageNum() - 1) * dto.getPageSize();
        } else {
            startRow = (dto.getPageNum() - 1) * CommonConstants.PAGE_SIZE;
        }

        // 根据用户ID从数据库分页查询订单
        List<QuiryPatientNetinquiryOrderDTO> dtoList = null;
        // A benefit phone switches the query to orders for that phone; otherwise orders are
        // filtered by user and patient id. Both queries get the same status, appCode and
        // service-type filters.
        if (StringUtils.isNotEmpty(dto.getBenefitPhone())) {
            dtoList = orderMapper.getPatientNetinquiryOrdersByBenefitPhone(dto.getBenefitPhone(), dto.getOrderStatus(), dto.getAdmStatus(), startRow, dto.getPageSize(), dto.getAppCode(), dto.getServType());
        } else {
            dtoList = orderMapper.getPatientNetinquiryOrders(dto.getUserId(), dto.getPatientId(), dto.getOrderStatus(), dto.getAdmStatus(), startRow, dto.getPageSize(), dto.getAppCode(), dto.getServType());
        }

        // 检测复诊记录集合是否为空
        if (dtoList == null || dtoList.isEmpty()) {
            return result.success();
        }
        log.info("dtoList:{}" + JSONObject.toJSONString(dtoList));
        // One batched doctor lookup covers the whole page. A failed or empty answer leaves res
        // null, and the loop then returns an error for the whole list during the first row.
        FeignQueryDocAndTeamInfoDTO req = buildFeignQueryDocAndTeamInfoReqForPatient(dtoList);
        log.info("从医生基础服务获取医生相关信息，入参："+ JSON.toJSONString(req));
        // 调用远程RPC服务进行查询
        BaseResponse<FeignQueryDocAndTeamInfoVo> docAndTeamInfoResponse = doctorClient.feignQueryDocAndTeamInfo(req);
        log.info("从医生基础服务获取医生相关信息，出参："+ JSON.toJSONString(docAndTeamInfoResponse));
        FeignQueryDocAndTeamInfoVo res = null;
        if (docAndTeamInfoResponse != null && docAndTeamInfoResponse.isSuccess()) {
            res = docAndTeamInfoResponse.getData();
        }

        // 处理复诊记录检测结果
        List<PatientNetinquiryOrderListVo> voList = new ArrayList<>();
        PatientNetinquiryOrderListVo vo;
        for (QuiryPatientNetinquiryOrderDTO patientNetinquiryOrderDTO : dtoList) {
            // 先将信息存入复诊记录视图列表对象中
            vo = new PatientNetinquiryOrderListVo();
            BeanUtils.copyProperties(patientNetinquiryOrderDTO, vo);
            log.info("vo:{}" + vo.toString());

            //判断医院是否对接his
            QueryWrapper wrapper = new QueryWrapper();
            InquiryMchCodeEntity inquiryMchCodeEntity = new InquiryMchCodeEntity();
            inquiryMchCodeEntity.setAppCode(dto.getAppCode());
            inquiryMchCodeEntity.setHospitalId(patientNetinquiryOrderDTO.getOrganId());
            wrapper.setEntity(inquiryMchCodeEntity);
            InquiryMchCodeEntity entity = inquiryMchCodeMapper.selectOne(wrapper);
            log.info("entity出参:{}" + JSON.toJSONString(entity));
            // NOS rows at a HIS hospital with a non-zero amount and a recorded ownCost show the
            // own cost at two decimals as both payAmount and payPrice. Every other row shows its
            // payAmount as payPrice.
            if (patientNetinquiryOrderDTO.getServType().equals(ServiceTypeEnum.NOS.getValue()) && null != entity && StringUtils.isNotEmpty(entity.getHisUrl()) && 0 != patientNetinquiryOrderDTO.getPayAmount().compareTo(new BigDecimal(0)) && StringUtils.isNotEmpty(patientNetinquiryOrderDTO.getOwnCost())) {
                log.info("配置his");
                BigDecimal bigDecimal = new BigDecimal(patientNetinquiryOrderDTO.getOwnCost()).setScale(2,BigDecimal.ROUND_HALF_UP);
                vo.setPayAmount(bigDecimal);
                vo.setPayPrice(vo.getPayAmount());
            }else{
                vo.setPayPrice(patientNetinquiryOrderDTO.getPayAmount());
            }
            // A missing patient leaves id card, card number and fund type unset on the row,
            // without failing the list.
            PatientEntity patientEntity = patientMapper.selectById(patientNetinquiryOrderDTO.getPatientId());
            if (null != patientEntity) {
                vo.setIdCard(patientEntity.getIdcard());
                vo.setCardNo(patientEntity.getCardNo());
                vo.setFundType(patientEntity.getFundType());
            }
            vo.setCount(1);
            if (res == null || res.getDoctorInfos() == null) {
                return result.error("医生信息查询失败");
            }
            List<DoctorAllInfoVo> doctorInfoList = res.getDoctorInfos();

            // Doctors are matched on both doctorId and organId. The first match wins; an unmatched
            // row keeps the names copied from the query.
            for (DoctorAllInfoVo doctorAllInfoVo : doctorInfoList) {
                if (patientNetinquiryOrderDTO.getDoctorId().equals(doctorAllInfoVo.getDoctorId()) && patientNetinquiryOrderDTO.getOrganId().equals(doctorAllInfoVo.getOrganId())) {
                    vo.setDoctorName(doctorAllInfoVo.getDoctorName());
                    vo.setPortrait(doctorAllInfoVo.getPortrait());
                    vo.setTitleName(doctorAllInfoVo.getHospitalTitle());
                    break;
                }
            }

            //查询该次就诊后评价的信息
            //用户已经评价就将患者的就诊状态修改为已经评价
            /**
             * 完成待评价且有用户评价的数据,显示为已评价
             */
            if(AdmissionStatusEnum.FINISH_APPLY.getValue().equals(patientNetinquiryOrderDTO.getAdmStatus()) || AdmissionStatusEnum.FINISH_TIME_OUT.getValue().equals(patientNetinquiryOrderDTO.getAdmStatus())){
                // Runs before the status mapping and overwrites the query row's admStatus with
                // FINISH_APPLY_REVIEWED, so the mapping below sees the reviewed state. The vo was
                // copied earlier, so its own admStatus field keeps the old value.
                QueryWrapper<EvaluationEntity> evaluationWrapper = new QueryWrapper<>();
                EvaluationEntity evaluation = new EvaluationEntity();
                evaluation.setAdmId(patientNetinquiryOrderDTO.getAdmId());
                evaluation.setDisplay(Byte.valueOf(EVALUATION_DISPLAYED));
                evaluationWrapper.setEntity(evaluation);
                List<EvaluationEntity> list = baseEvaluationService.list(evaluationWrapper);
                if(!CollectionUtils.isEmpty(list)){
                    patientNetinquiryOrderDTO.setAdmStatus(AdmissionStatusEnum.FINISH_APPLY_REVIEWED.getValue());
                }
            }

            // The display status combines order status, admission status, amount and schedule
            // date. A null result leaves voStatus null and sets no timing fields.
            Integer status = PatientNetinquiryOrderStatusEnum.getPatientNetinquiryOrderListVoStatus(patientNetinquiryOrderDTO.getOrderStatus(), patientNetinquiryOrderDTO.getAdmStatus(), patientNetinquiryOrderDTO.getPayAmount(), patientNetinquiryOrderDTO.getScheduleDate());
            if (status != null) {
                log.info("status:{}" + JSON.toJSONString(status));
                if (PatientNetinquiryOrderStatusEnum.TOPAY.getValue().equals(status)) {
                    // To-pay rows expire 30 minutes after creation: created at 10:00 gives 10:30.
                    // nowTime sends the server clock so the client can count down against it.
                    vo.setExpiredTime(DateUtils.dateAddMinutes(patientNetinquiryOrderDTO.getOrderCreateTime(), 30));
                    vo.setNowTime(new Date());
                }else if(PatientNetinquiryOrderStatusEnum.IN_CONSULTATION.getValue().equals(status)){
                    vo.setNowTime(new Date());
                    vo.setAdmStartTime(patientNetinquiryOrderDTO.getAdmStartTime());
                    vo.setAdmEndTime(patientNetinquiryOrderDTO.getAdmEndTime());
                }
            }
            // 设置复诊记录的状态
            vo.setVoStatus(status);
            voList.add(vo);
        }
        return result.success(voList);
    }

    /**
     * Maps the patient tab number to SQL filters; statusNum must be non-null because equals is
     * called on it. Multi-status tabs join values as "a,b,c" in list order. An unknown tab leaves
     * admStatus as the caller sent it and orderStatus empty.
     */
    private void setStatusConditions(QueryPatientNetinquiryOrdersDTO dto, List<String> admStatus) {
        if (dto.getStatusNum().equals(PatientNetinquiryOrderStatusEnum.CANCEL.getValue())) {
            // Clears admStatus and leaves the cleared orderStatus empty; how empty filters are
            // applied is decided by the mapper query.
            dto.setAdmStatus("");
        } else if (dto.getStatusNum().equals(PatientNetinquiryOrderStatusEnum.TOPAY.getValue())) {
            dto.setOrderStatus(OrderStatusEnum.TOPAY.getValue().toString());
            dto.setAdmStatus("");
        } else if (dto.getStatusNum().equals(PatientNetinquiryOrderStatusEnum.TO_CONSULTATION.getValue())) {
            dto.setAdmStatus(AdmissionStatusEnum.TO_BE_RECEIVED.getValue().toString());
            dto.setOrderStatus(OrderStatusEnum.PAID.getValue().toString());
        } else if (dto.getStatusNum().equals(PatientNetinquiryOrderStatusEnum.TO_REPORT.getValue())) {
            dto.setAdmStatus(AdmissionStatusEnum.WAIT_ADMISSION.getValue().toString());
            dto.setOrderStatus(OrderStatusEnum.PAID.getValue().toString());
        } else if (dto.getStatusNum().equals(PatientNetinquiryOrderStatusEnum.IN_CONSULTATION.getValue())) {
            dto.setAdmStatus(AdmissionStatusEnum.IN_CONSULTATION.getValue().toString());
            dto.setOrderStatus(OrderStatusEnum.PAID.getValue().toString());
        } else if (dto.getStatusNum().equals(PatientNetinquiryOrderStatusEnum.FINISH_NOT_EVALUATED.getValue())) {
            // The finished tab covers completed, timed-out, reviewed and the three referral
            // states, and requires the order to be PAID.
            admStatus.add(AdmissionStatusEnum.FINISH_APPLY.getValue().toString());
            admStatus.add(AdmissionStatusEnum.FINISH_TIME_OUT.getValue().toString());
            admStatus.add(AdmissionStatusEnum.FINISH_APPLY_REVIEWED.getValue().toString());
            admStatus.add(AdmissionStatusEnum.REFERRAL.getValue().toString());
            admStatus.add(AdmissionStatusEnum.REFERRAL_MANAGER.getValue().toString());
            admStatus.add(AdmissionStatusEnum.REFERRAL_MANAGER_FINISH.getValue().toString());
            String join = String.join(",", admStatus);
            dto.setAdmStatus(join);
            dto.setOrderStatus(OrderStatusEnum.PAID.getValue().toString());
        } else if (dto.getStatusNum().equals(PatientNetinquiryOrderStatusEnum.ADMISSION_NOT_HANDLE.getValue())) {
            // The not-handled tab lists refunded, expired, retired, closed, pass-number refund and
            // admin-refunded admission states without setting an order status.
            admStatus.add(AdmissionStatusEnum.REFUNDED_REFUSE.getValue().toString());
            admStatus.add(AdmissionStatusEnum.TO_BE_RECEIVED_REFUND.getValue().toString());
            admStatus.add(AdmissionStatusEnum.EXPIRED.getValue().toString());
            admStatus.add(AdmissionStatusEnum.RETIRED.getValue().toString());
            admStatus.add(AdmissionStatusEnum.REFUNDED_APPLY.getValue().toString());
            admStatus.add(AdmissionStatusEnum.NOT_RECEIVED_TIME_OUT.getValue().toString());
            admStatus.add(AdmissionStatusEnum.REFUNDED_REFUSE_ZERO.getValue().toString());
            admStatus.add(AdmissionStatusEnum.DOCTOR_CLOSED_SCHEDULE.getValue().toString());
            admStatus.add(AdmissionStatusEnum.DOCTOR_CLOSED_WATING_SCHEDULE.getValue().toString());
            admStatus.add(AdmissionStatusEnum.PASSNUMBER_REFUND_ZERO.getValue().toString());
            admStatus.add(AdmissionStatusEnum.PASSNUMBER_REFUND.getValue().toString());
            admStatus.add(AdmissionStatusEnum.ADMIN_REFUNDED.getValue().toString());
            admStatus.add(AdmissionStatusEnum.ADMIN_REFUNDED_ADMISSION.getValue().toString());
            String join = String.join(",", admStatus);
            dto.setAdmStatus(join);
        } else if (dto.getStatusNum().equals(PatientNetinquiryOrderStatusEnum.PASS_NUMBER.getValue())) {
            dto.setAdmStatus(AdmissionStatusEnum.PASSNUMBER.getValue().toString());
            dto.setOrderStatus(OrderStatusEnum.PAID.getValue().toString());
        }
    }

    /**
     * Builds one DocAllInfoDto per order row in list order, keeping duplicate doctors; teamIds is
     * sent as an empty list.
     */
    private FeignQueryDocAndTeamInfoDTO buildFeignQueryDocAndTeamInfoReqForPatient(List<QuiryPatientNetinquiryOrderDTO> dtoList) {
        FeignQueryDocAndTeamInfoDTO req = new FeignQueryDocAndTeamInfoDTO();
        List<DocAllInfoDto> doctorDTOs = new ArrayList<>();
        List<String> teamIds = new ArrayList<>();
        req.setDoctorDTOs(doctorDTOs);
        req.setTeamIds(teamIds);

        DocAllInfoDto request = null;
        QuiryPatientNetinquiryOrderDTO dto = null;
        int length = dtoList.size();
        for (int index = 0; index < length; index++) {
            dto = dtoList.get(index);
            request = new DocAllInfoDto();
            request.setDoctorId(dto.getDoctorId());
            request.setOrganId(dto.getOrganId());
            doctorDTOs.add(request);
        }

        return req;
    }

    /**
     * Counts first and returns a page with total 0 when nothing matches. Otherwise it loads the
     * page, fills missing descriptions and builds each row with a remote personnel lookup, so one
     * failed lookup turns the whole page into an error.
     */
    @Override
    public BaseResponse<PageUtil<DoctorNetinquiryOrderListVo>> getDoctorNetinquiryOrders(QueryDoctorNetinquiryOrdersDTO dto) {
        //封装入参
        GetDoctorNetinquiryOrdersDTO inquireCondition = handleInquireCondition(dto);
        log.info("入参处理之后的inquireCondition为" + inquireCondition.toString());

        if (inquireCondition == null) {
            return BaseResponse.error("获取医生的所在团队信息失败");
        }

        PageUtil<DoctorNetinquiryOrderListVo> data = new PageUtil<>();
        Integer count = orderMapper.countDoctorNetinquiryOrders(inquireCondition);
        log.info("查询到的总数为count" + count);
        data.setTotal(count);
        if (count == 0) {
            return BaseResponse.success(data);
        }
        // 调用原子服务查询数据库记录
        List<QuiryDoctorNetinquiryOrderDTO> orders = orderMapper.getDoctorNetinquiryOrders(inquireCondition);
        log.info("查询到的就诊记录为:" + orders.toString());

        // 检测数据是否为空
        if (orders == null || orders.isEmpty()) {
            // A non-zero count with an empty page returns success without the PageUtil data.
            return BaseResponse.success();
        }

        //缺少病情描述时从病历中补全
        for (QuiryDoctorNetinquiryOrderDTO orderDTO : orders) {
            // Blank descriptions are filled from the medical record of the row's medicalId; a
            // missing record leaves the description blank.
            if (StringUtils.isEmpty(orderDTO.getDescription())) {
                PatientDynamicMedicalEntityVo entityVo = internetHospitalDetailInfoService.getMedicalInfoById(orderDTO.getMedicalId());
                if (null != entityVo) {
                    orderDTO.setDescription(entityVo.getDescription());
                    log.info("entityVo:{}", JSON.toJSONString(entityVo));
                }
            }
        }

        //处理获取到的医生信息
        QueryPersonnelInfoReq queryPersonnelInfoReq = new QueryPersonnelInfoReq();
        List<DoctorNetinquiryOrderListVo> list = new ArrayList<>();
        // 将查询结果转换为复诊记录视图列表对象并填充数据
        for (int index = 0, length = orders.size(); index < length; index++) {
            //将科室名称和医院名称设置进去(获取医生的所在团队的基础信息)
            queryPersonnelInfoReq.setDoctorId(orders.get(index).getDoctorId());
            // The same request object is reused, with only doctorId changing per row.
            BaseResponse<PersonnelInfo> personnelInfoResponse = doctorClient.queryPersonnelInfo(queryPersonnelInfoReq);
            log.info("查询医生服务的医生个人信息为" + personnelInfoResponse.toString());
            if (null == personnelInfoResponse || null == personnelInfoResponse.getData()) {
                return BaseResponse.error("查询个人信息医生出错");
            }
            PersonnelInfo personnelInfo = personnelInfoResponse.getData();
            //判断医院是否对接his
            QueryWrapper wrapper = new QueryWrapper();
            InquiryMchCodeEntity inquiryMchCodeEntity = new InquiryMchCodeEntity();
            inquiryMchCodeEntity.setAppCode(dto.getAppCode());
            inquiryMchCodeEntity.setHospitalId(orders.get(index).getOrganId());
            wrapper.setEntity(inquiryMchCodeEntity);
            InquiryMchCodeEntity entity = inquiryMchCodeMapper.selectOne(wrapper);
            log.info("entity出参:{}" + JSON.toJSONString(entity));
            // Same HIS rule as the patient list, but here payAmount itself is replaced on the
            // query row before it is copied into the view.
            if (orders.get(index).getServType().equals(ServiceTypeEnum.NOS.getValue()) && null != entity && StringUtils.isNotEmpty(entity.getHisUrl()) && 0 != orders.get(index).getPayAmount().compareTo(new BigDecimal(0))
                    && StringUtils.isNotEmpty(orders.get(index).getOwnCost())) {
                log.info("配置his");
                BigDecimal bigDecimal = new BigDecimal(orders.get(index).getOwnCost()).setScale(2, BigDecimal.ROUND_HALF_UP);
                orders.get(index).setPayAmount(bigDecimal);
            }

            list.add(buildDoctorNetinquiryOrderListVo(orders.get(index), personnelInfo));
        }
        log.info("出参的DoctorNetinquiryOrderListVo为" + list.toString());
        data.setList(list);
        return BaseResponse.success(data);
    }

    /**
     * Page size is always CommonConstants.PAGE_SIZE and the offset uses it whatever pageSize the
     * caller sends; if PAGE_SIZE were 10, page 2 would start at row 10. pageNum must be non-null.
     */
    private GetDoctorNetinquiryOrdersDTO handleInquireCondition(QueryDoctorNetinquiryOrdersDTO dto) {
        GetDoctorNetinquiryOrdersDTO inquireCondition = new GetDoctorNetinquiryOrdersDTO();
        inquireCondition.setAppCode(dto.getAppCode());
        inquireCondition.setDoctorId(dto.getDoctorId());
        //如果servtype为空，查询全部类型
        if (null == dto.getServType()) {
            inquireCondition.setServType(null);
        }
        if (null != dto.getServType()) {
            //如果serType为-1，查询全部类型
            if (dto.getServType().equals(SystemConstants.SELECT_ALL_OPTION_INTEGER_VALUE)) {
                inquireCondition.setServType(null);
            } else {
                inquireCondition.setServType(dto.getServType());
            }

        }
        inquireCondition.setPageSize(CommonConstants.PAGE_SIZE);
        //处理查询列表的时候起始行
        Integer startRow = null;
        if (null != dto.getPageSize()) {
            startRow = (dto.getPageNum() - 1) * CommonConstants.PAGE_SIZE;
        } else {
            startRow = (dto.getPageNum() - 1) * CommonConstants.PAGE_SIZE;
        }
        log.info("起始行:", JSON.toJSONString(startRow.toString()));
        inquireCondition.setStartRow(startRow);

        //处理就诊的状态
        ArrayList<Integer> admStatus = new ArrayList<>();
        // The all value lists eighteen admission states. Each other tab value maps to its group,
        // and an unmatched value leaves admStatus unset. A non-null admStatus is required when it
        // is not the all value, since equals is called on it.
        if (SystemConstants.SELECT_ALL_OPTION_INTEGER_VALUE.equals(dto.getAdmStatus())) {
            //查询全部状态列表
            admStatus.add(AdmissionStatusEnum.REFERRAL_MANAGER_FINISH.getValue());
            admStatus.add(AdmissionStatusEnum.TO_BE_RECEIVED.getValue());
            admStatus.add(AdmissionStatusEnum.IN_CONSULTATION.getValue());
            admStatus.add(AdmissionStatusEnum.REFUNDED_REFUSE.getValue());
            admStatus.add(AdmissionStatusEnum.NOT_RECEIVED_TIME_OUT.getValue());
            admStatus.add(AdmissionStatusEnum.REFUNDED_APPLY.getValue());
            admStatus.add(AdmissionStatusEnum.FINISH_APPLY.getValue());
            admStatus.add(AdmissionStatusEnum.FINISH_TIME_OUT.getValue());
            admStatus.add(AdmissionStatusEnum.FINISH_APPLY_REVIEWED.getValue());
            admStatus.add(AdmissionStatusEnum.REFUNDED_REFUSE_ZERO.getValue());
            admStatus.add(AdmissionStatusEnum.TO_BE_RECEIVED_REFUND.getValue());
            admStatus.add(AdmissionStatusEnum.REFERRAL.getValue());
            admStatus.add(AdmissionStatusEnum.DOCTOR_CLOSED_SCHEDULE.getValue());
            admStatus.add(AdmissionStatusEnum.PASSNUMBER_REFUND.getValue());
            admStatus.add(AdmissionStatusEnum.PASSNUMBER_REFUND_ZERO.getValue());
            admStatus.add(AdmissionStatusEnum.PASSNUMBER.getValue());
            admStatus.add(AdmissionStatusEnum.REFERRAL_MANAGER.getValue());
            admStatus.add(AdmissionStatusEnum.ADMIN_REFUNDED.getValue());
            inquireCondition.setAdmStatus(admStatus);
        } else if (dto.getAdmStatus().equals(AdmissionStatusEnum.TO_BE_RECEIVED.getValue())) {
            //待接诊
            admStatus.add(AdmissionStatusEnum.TO_BE_RECEIVED.getValue());
            inquireCondition.setAdmStatus(admStatus);
        } else if (dto.getAdmStatus().equals(AdmissionStatusEnum.IN_CONSULTATION.getValue())) {
            //进行中
            admStatus.add(AdmissionStatusEnum.IN_CONSULTATION.getValue());
            inquireCondition.setAdmStatus(admStatus);
        } else if (dto.getAdmStatus().equals(AdmissionStatusEnum.REFUNDED_REFUSE.getValue())) {
            //已拒绝
            admStatus.add(AdmissionStatusEnum.REFUNDED_REFUSE.getValue());
            admStatus.add(AdmissionStatusEnum.NOT_RECEIVED_TIME_OUT.getValue());
            admStatus.add(AdmissionStatusEnum.REFUNDED_APPLY.getValue());
            admStatus.add(AdmissionStatusEnum.TO_BE_RECEIVED_REFUND.getValue());
            admStatus.add(AdmissionStatusEnum.DOCTOR_CLOSED_SCHEDULE.getValue());
            admStatus.add(AdmissionStatusEnum.PASSNUMBER_REFUND.getValue());
            admStatus.add(AdmissionStatusEnum.PASSNUMBER_REFUND_ZERO.getValue());
            admStatus.add(AdmissionStatusEnum.ADMIN_REFUNDED.getValue());
            admStatus.add(AdmissionStatusEnum.REFUNDED_REFUSE_ZERO.getValue());
            inquireCondition.setAdmStatus(admStatus);
        } else if (dto.getAdmStatus().equals(AdmissionStatusEnum.FINISH_APPLY.getValue())) {
            //已完成
            admStatus.add(AdmissionStatusEnum.FINISH_APPLY.getValue());
            admStatus.add(AdmissionStatusEnum.FINISH_TIME_OUT.getValue());
            admStatus.add(AdmissionStatusEnum.FINISH_APPLY_REVIEWED.getValue());
            admStatus.add(AdmissionStatusEnum.REFERRAL.getValue());
            admStatus.add(AdmissionStatusEnum.REFERRAL_MANAGER.getValue());
            inquireCondition.setAdmStatus(admStatus);
        } else if (dto.getAdmStatus().equals(AdmissionStatusEnum.REFUNDED_REFUSE_ZERO.getValue())) {
            //已拒绝
            admStatus.add(AdmissionStatusEnum.REFUNDED_REFUSE_ZERO.getValue());
            inquireCondition.setAdmStatus(admStatus);
        } else if (dto.getAdmStatus().equals(AdmissionStatusEnum.PASSNUMBER.getValue())) {
            admStatus.add(AdmissionStatusEnum.PASSNUMBER.getValue());
            inquireCondition.setAdmStatus(admStatus);
        }

        //查询跟医生有关的admId
        List<String> admIds = teamDoctorInfoMapper.queryAdmIds(inquireCondition);
        if (!CollectionUtils.isEmpty(admIds)) {
            inquireCondition.setAdmIds(admIds);
        }
        return inquireCondition;
    }


    /**
     * 构建查询医生基础信息的模块
     *
     * @param orders
     * @return
     */
    private FeignQueryDocAndTeamInfoDTO buildFeignQueryDocAndTeamInfoReqForDoctor(List<QuiryDoctorNetinquiryOrderDTO> orders) {
        // Same shape as the patient variant: one DocAllInfoDto per order in list order, duplicates
        // kept, and an empty teamIds list.
        FeignQueryDocAndTeamInfoDTO req = new FeignQueryDocAndTeamInfoDTO();
        List<DocAllInfoDto> doctorDTOs = new ArrayList<>();
        List<String> teamIds = new ArrayList<>();
        req.setDoctorDTOs(doctorDTOs);
        req.setTeamIds(teamIds);

        DocAllInfoDto request = null;
        QuiryDoctorNetinquiryOrderDTO dto = null;
        int length = orders.size();
        for (int index = 0; index < length; index++) {
            dto = orders.get(index);
            request = new DocAllInfoDto();
            request.setDoctorId(dto.getDoctorId());
            request.setOrganId(dto.getOrganId());
            doctorDTOs.add(request);
        }

        return req;
    }


    /**
     * Copies the query row, sets status and countdown, adds dept and organ names from the
     * personnel info, then computes age from the patient's id card. A missing patient returns the
     * view without an age.
     */
    private DoctorNetinquiryOrderListVo buildDoctorNetinquiryOrderListVo(QuiryDoctorNetinquiryOrderDTO dto, PersonnelInfo res) {
        // 视图对象构建
        DoctorNetinquiryOrderListVo vo = new DoctorNetinquiryOrderListVo();

        // 数据填充
        BeanUtils.copyProperties(dto, vo);
        // admCreateTime is sent as epoch milliseconds; the row's create time must be non-null.
        vo.setAdmCreateTime(dto.getAdmCreateTime().getTime());
        vo.setCount(1);
        // 状态处理
        setDoctorNetinquiryOrderListVoStatus(dto, vo);

        //将医生的科室和所在团队设置进去
        if (res != null) {
            vo.setDeptName(res.getDeptName());
            vo.setOrganName(res.getOrganName());
        }

        // 处理医患信息
        PatientEntity patient = patientMapper.selectById(dto.getPatientId());
        if (patient == null) {
            return vo;
        }

        // 处理年龄的显示
        Integer age = IDCardUtil.getAge(patient.getIdcard());
        vo.setPatientAge(age);

        return vo;
    }


    /**
     * Sets voStatus and voDesc from the admission status. Only TO_BE_RECEIVED gets a countDown
     * deadline in epoch milliseconds. If no order is found for the admId, nothing is set.
     */
    private void setDoctorNetinquiryOrderListVoStatus(QuiryDoctorNetinquiryOrderDTO dto, DoctorNetinquiryOrderListVo vo) {

        AdmissionEntity admissionEntity = admissionMapper.findById(dto.getAdmId());
        //根据复诊id查询订单
        OrderEntity orderEntity = orderMapper.findByAdmId(dto.getAdmId());
        if (null == orderEntity) {
            log.info("根据就诊id查询的订单为空,就诊id为:{}", dto.getAdmId());
            return;
        }
        if (AdmissionStatusEnum.TO_BE_RECEIVED.getValue().equals(dto.getAdmStatus())) {
            //待接诊
            vo.setVoStatus(DoctorNetinquiryOrderStatusEnum.TO_CONSULTATION.getValue());
            vo.setVoDesc(DoctorNetinquiryOrderStatusEnum.TO_CONSULTATION.getDesc());
            //设置当前服务器时间
            vo.setNowTime(System.currentTimeMillis());

            //根据医生id、机构id、服务类型和科室查询医生的服务配置
            InquiryServiceConfigEntity wrapperEntity = new InquiryServiceConfigEntity();
            // The config is matched on doctor, organ, service code and dept; a servType other than
            // NOS or HOS matches without a service code. The row's deptId must be non-null.
            wrapperEntity.setDoctorId(dto.getDoctorId());
            wrapperEntity.setOrganId(String.valueOf(dto.getOrganId()));
            if (ServiceTypeEnum.NOS.getValue().equals(dto.getServType())) {
                wrapperEntity.setServiceCode(ServiceTypeEnum.NOS.getCode());
            }
            if (ServiceTypeEnum.HOS.getValue().equals(dto.getServType())) {
                wrapperEntity.setServiceCode(ServiceTypeEnum.HOS.getCode());
            }
            wrapperEntity.setDeptId(dto.getDeptId().longValue());
            QueryWrapper configWrapper = new QueryWrapper();
            configWrapper.setEntity(wrapperEntity);
            configWrapper.last("limit 1");
            InquiryServiceConfigEntity inquiryServiceConfigEntity = baseService.getOne(configWrapper);
            // Without a config the status and description stay set but countDown stays unset.
            if (null == inquiryServiceConfigEntity) {
                log.info("未查询到该医生业务设置信息");
                return;
            }
            log.info("医生的服务信息{}", JSON.toJSONString(inquiryServiceConfigEntity));
            // Scheduled orders end at the slot end: end time "17:30" on the schedule date gives
            // that day at 17:30:00. Other orders get payment time plus orderTime minutes: paid
            // 10:00 with 30 gives 10:30. The admission's update time stands in when the order has
            // no payment time.
            if (null != inquiryServiceConfigEntity.getOrderTime()) {
                // 倒计时时间=订单的支付时间+配置的接诊时间
                Date paymentTime = null;
                if (Objects.isNull(orderEntity.getPaymentTime())){
                    paymentTime = admissionEntity.getXUpdateTime();
                }else{
                    paymentTime = orderEntity.getPaymentTime();
                }
                Date date = null;
                if (StringUtils.isNotEmpty(orderEntity.getScheduleId())){
                    String newDateTimeStr = DateUtils.dateToSimpleString(orderEntity.getScheduleDate()) +" "+orderEntity.getScheduleEndTime()+":00";
                    date = DateUtils.stringToDate(newDateTimeStr, "yyyy-MM-dd HH:mm:ss");
                }else{
                    date = DateUtils.dateAddMinutes(paymentTime, inquiryServiceConfigEntity.getOrderTime());
                }

                long times = date.getTime();
                log.info("date.getTime:{}" + date.getTime());
                vo.setCountDown(times);                            //配置的时长之间内可以接诊
            } else {
                //未配置接诊时长时，从支付时间起倒计时一天
                log.info("dto.getPaymentTime():{}" + dto.getPaymentTime());
                // Without orderTime the deadline is one day after the row's paymentTime, which
                // must be non-null here.
                log.info("dto.getPaymentTime().getTime():{}" + dto.getPaymentTime().getTime());
                Date date = DateUtils.getDateAfter(dto.getPaymentTime(), 1);
                log.info("date:{}" + date);
                log.info("date.getTime:{}" + date.getTime());
                long times = date.getTime();
                vo.setCountDown(times);
            }

            // Orders that share this dealSeq are treated as a referral. When there is more than
            // one and orderTime is set, the deadline restarts from the admission's creation time
            // plus orderTime, replacing the value above.
            QueryWrapper queryWrapper = new QueryWrapper();
            OrderEntity entity = new OrderEntity();
            entity.setDealSeq(orderEntity.getDealSeq());
            log.info("entity:{}" + entity.toString());
            queryWrapper.setEntity(entity);
            List<OrderEntity> list = orderMapper.selectList(queryWrapper);
            log.info("list:{}" + list.toString());
            if (list.size() > 1 && null != inquiryServiceConfigEntity.getOrderTime()) {
                log.info("是转诊的订单");
                log.info("转诊的AdmId:{}", dto.getAdmId());
                log.info("转诊的admissionEntity：{}", JSON.toJSONString(admissionEntity));
                int addMinutes = inquiryServiceConfigEntity.getOrderTime();
                Date date = DateUtils.dateAddMinutes(admissionEntity.getXCreateTime(), addMinutes);
                log.info("转诊的倒计时date:{}", date.getTime());
                vo.setCountDown(date.getTime());
            }

            //预约显示第一天和第二天的定时取消
            if (Objects.equals(orderEntity.getKeepOrder(), 1) || Objects.equals(orderEntity.getKeepOrder(), 2)) {
                vo.setCountDown(admissionEntity.getEndTime().getTime());
            }
            log.info("doctorNetinquiryList接口，返回的倒计时,{}", JSON.toJSONString(vo.getCountDown()));
        } else if (AdmissionStatusEnum.IN_CONSULTATION.getValue().equals(dto.getAdmStatus())) {
            //进行中
            vo.setVoStatus(DoctorNetinquiryOrderStatusEnum.IN_CONSULTATION.getValue());
            vo.setVoDesc(DoctorNetinquiryOrderStatusEnum.IN_CONSULTATION.getDesc());
            //设置当前服务器时间
            vo.setNowTime(System.currentTimeMillis());
            // Start and end times must be non-null for in-consultation rows.
            vo.setAdmStartTime(dto.getAdmStartTime().getTime());
            vo.setAdmEndTime(dto.getAdmEndTime().getTime());
        } else if (AdmissionStatusEnum.REFUNDED_APPLY.getValue().equals(dto.getAdmStatus())) {
            //已失效
            vo.setVoStatus(DoctorNetinquiryOrderStatusEnum.REQUEST_REFUND.getValue());
            // Closed and refund states all use STATUS_DESC. Statuses not listed in this chain
            // leave voStatus and voDesc unset.
            vo.setVoDesc(STATUS_DESC);
        } else if (AdmissionStatusEnum.REFUNDED_REFUSE.getValue().equals(dto.getAdmStatus())) {
            //已拒绝
            vo.setVoStatus(DoctorNetinquiryOrderStatusEnum.REFUSE_ADMISSION.getValue());
            vo.setVoDesc(STATUS_DESC);
        } else if (AdmissionStatusEnum.NOT_RECEIVED_TIME_OUT.getValue().equals(dto.getAdmStatus()) ||
                AdmissionStatusEnum.DOCTOR_CLOSED_SCHEDULE.getValue().equals(dto.getAdmStatus()) ||
                AdmissionStatusEnum.PASSNUMBER_REFUND_ZERO.getValue().equals(dto.getAdmStatus()) ||
                AdmissionStatusEnum.PASSNUMBER_REFUND.getValue().equals(dto.getAdmStatus())
        ) {
            //过期失效
            vo.setVoStatus(DoctorNetinquiryOrderStatusEnum.ADMISSION_NOT_HANDLE.getValue());
            vo.setVoDesc(STATUS_DESC);
        } else if (AdmissionStatusEnum.FINISH_APPLY.getValue().equals(dto.getAdmStatus()) ||
                AdmissionStatusEnum.FINISH_TIME_OUT.getValue().equals(dto.getAdmStatus()) ||
                AdmissionStatusEnum.FINISH_APPLY_REVIEWED.getValue().equals(dto.getAdmStatus())) {
            //完成待评价
            vo.setVoStatus(DoctorNetinquiryOrderStatusEnum.END_CONSULTATION.getValue());
            vo.setVoDesc(DoctorNetinquiryOrderStatusEnum.END_CONSULTATION.getDesc());
        } else if (AdmissionStatusEnum.REFUNDED_REFUSE_ZERO.getValue().equals(dto.getAdmStatus())) {
            vo.setVoStatus(DoctorNetinquiryOrderStatusEnum.ZERO_REFUSE_REFUND.getValue());
            vo.setVoDesc(STATUS_DESC);
        } else if (AdmissionStatusEnum.TO_BE_RECEIVED_REFUND.getValue().equals(dto.getAdmStatus())) {
            vo.setVoStatus(DoctorNetinquiryOrderStatusEnum.TO_BE_RECEIVED_REFUND.getValue());
            vo.setVoDesc(STATUS_DESC);
        } else if (AdmissionStatusEnum.REFERRAL.getValue().equals(dto.getAdmStatus()) ||
                AdmissionStatusEnum.REFERRAL_MANAGER.getValue().equals(dto.getAdmStatus()) ||
                AdmissionStatusEnum.REFERRAL_MANAGER_FINISH.getValue().equals(dto.getAdmStatus())){
            vo.setVoStatus(DoctorNetinquiryOrderStatusEnum.REFERRAL.getValue());
            vo.setVoDesc(DoctorNetinquiryOrderStatusEnum.REFERRAL.getDesc());
        }else if(AdmissionStatusEnum.PASSNUMBER.getValue().equals(dto.getAdmStatus())){
            vo.setVoStatus(DoctorNetinquiryOrderStatusEnum.PASS_NUMBER.getValue());
            vo.setVoDesc(DoctorNetinquiryOrderStatusEnum.PASS_NUMBER.getDesc());
        }else if(AdmissionStatusEnum.ADMIN_REFUNDED.getValue().equals(dto.getAdmStatus())){
            vo.setVoStatus(DoctorNetinquiryOrderStatusEnum.ADMIN_REFUNDED.getValue());
            vo.setVoDesc(DoctorNetinquiryOrderStatusEnum.ADMIN_REFUNDED.getDesc());
        }
    }

    /**
     * 取消订单
     *
     * @param param
     * @return
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public ResultData<Object> cancelOrder(CancelOrderReqVO param) {
        // 构建返回对象
        ResultData<Object> result = new ResultData<>();
        // 查询订单
        OrderEntity order = orderMapper.findById(param.getOrderId());
        // Only TOPAY orders can be cancelled; an unknown id or any other status returns an error
        // before any side effect. Database writes roll back on an exception, but the HIS cancel
        // and medicare undo below are remote calls outside that transaction.
        if (null == order) {
            return result.error("未查询到相关订单");
        }
        log.info("取消该订单：" + order.toString());
        // 判断订单状态是否为待支付
        if (!order.getStatus().equals(OrderStatusEnum.TOPAY.getValue())) {
            return result.error("该订单状态非待支付状态不可取消");
        }
        //往his取消订单
        gnHisManagerService.gnCancelOrderToHis(order, 1);
        // For fundType "2" the medicare payload cached under "yb_" plus XId is posted to the undo
        // endpoint. The key is deleted only after the post returns, and any exception is logged,
        // so cancellation goes on.
        if (Objects.equals(order.getFundType(), "2")) {
            String url = projProperties.getBaseAddress()+"/medicare/medicalPayment/ybAliUndoOrder";
            String data = redisUtil.get("yb_" + order.getXId());
            if (StringUtils.isNotBlank(data)) {
                try {
                    String s = HttpKit.jsonPost(url, data);
                    log.info("医保撤销结果：{}", s);
                    redisUtil.del("yb_" + order.getXId());
                } catch (Exception e) {
                    log.info("医保撤销失败：{}", e);
                }

            }
        }

        //在排班表中归还预约可用
        if(StringUtils.isNotEmpty(order.getScheduleId())){
            // Returns one slot to the schedule when the order booked one, matching the decrease in
            // createOrder.
            QueryWrapper<ScheduleRecordEntity> queryWrapper = new QueryWrapper<>();
            ScheduleRecordEntity scheduleRecordEntity = new ScheduleRecordEntity();
            scheduleRecordEntity.setId(Long.valueOf(order.getScheduleId()));
            queryWrapper.setEntity(scheduleRecordEntity);
            ScheduleRecordEntity scheduleRecordOne = scheduleRecordMapper.selectOne(queryWrapper);
            if(null != scheduleRecordOne){
                scheduleRecordMapper.addAvailableCount(scheduleRecordOne.getId());
            }
        }
        // The status is written last, so the order stays TOPAY in the database if an earlier step
        // throws.
        order.setStatus(OrderStatusEnum.CANCEL.getValue());
        orderMapper.updateOrderEntity(order);
        return result.success("取消订单成功");
    }

    @Override
    public BaseResponse<List<OrderInfoDTO>> getByTimeAndAppCode(String time, String appCode) {
        // The window runs from the given time to the next day as computed by DateUtils, so time
        // must be in the format getNextDayToString accepts.
        QueryOrderDto dto = new QueryOrderDto();
        dto.setCreateTimeStart(time);
        dto.setAppCode(appCode);
        dto.setCreateTimeEnd(DateUtils.getNextDayToString(time));
        List<OrderEntity> orderEntities = orderMapper.getByTimeAndAppCode(dto);
        List<OrderInfoDTO> orderInfoDTOList = new ArrayList<>();
        for (OrderEntity orderEntity : orderEntities) {
            OrderInfoDTO orderInfoDTO = new OrderInfoDTO();
            BeanUtils.copyProperties(orderEntity, orderInfoDTO);
            orderInfoDTOList.add(orderInfoDTO);
        }
        return BaseResponse.success(orderInfoDTOList);
    }

    /**
     * 查询订单详情
     *
     * @param admId
     * @return
     */
    @Override
    public GetPatientPayOrderDetailVoRes getPatientPayOrderDetail(String admId, String cardId) {
        // An order must exist for the admId and a patient for its patientId; both are read without
        // null checks.
        GetPatientPayOrderDetailVoRes getPatientPayOrderDetailVoRes = new GetPatientPayOrderDetailVoRes();
        //查询订单信息
        OrderEntity orderEntity = orderMapper.findByAdmId(admId);
        getPatientPayOrderDetailVoRes.setDoctorName(orderEntity.getDoctorName());
        getPatientPayOrderDetailVoRes.setDeptName(orderEntity.getDeptName());
        getPatientPayOrderDetailVoRes.setOrderId(orderEntity.getOrderSeq());
        getPatientPayOrderDetailVoRes.setSeverType(orderEntity.getServType());
        getPatientPayOrderDetailVoRes.setOrderStatus(orderEntity.getStatus());
        getPatientPayOrderDetailVoRes.setPayAmount(orderEntity.getPayAmount());
        getPatientPayOrderDetailVoRes.setCreateTime(orderEntity.getXCreateTime());
        PatientEntity patientEntity = patientMapper.findOneByPatientId(orderEntity.getPatientId());
        // cardNo is filled from the order's idCard field, not from the patient's card.
        getPatientPayOrderDetailVoRes.setCardNo(orderEntity.getIdCard());
        getPatientPayOrderDetailVoRes.setPatientName(patientEntity.getPatientName());
        getPatientPayOrderDetailVoRes.setPatientAge(IdCardUtil.getAgeByIdCard(patientEntity.getIdcard()));
        getPatientPayOrderDetailVoRes.setPatientGender(patientEntity.getGender());
        getPatientPayOrderDetailVoRes.setOrganName(orderEntity.getHospitalName());
        CardDetailQueryReqVO cardDetailQueryReqVO = new CardDetailQueryReqVO();
        cardDetailQueryReqVO.setCardId(cardId);
        // The card lookup uses the order's patientUserId when present, otherwise the patient's
        // userId. The card type name is set only when the call succeeds with data.
        if(StringUtils.isNotEmpty(orderEntity.getPatientUserId())){
            cardDetailQueryReqVO.setUserId(orderEntity.getPatientUserId());
        }else{
            cardDetailQueryReqVO.setUserId(patientEntity.getUserId());
        }
        BaseResponse<CardDetailRespVO> cardDetailResponse = cardClient.getCardDetailForManage(cardDetailQueryReqVO);
        log.info("查询就诊卡信息： 入参->{}  出参->{}", cardId, cardDetailResponse.toString());
        if (cardDetailResponse.isSuccess() && cardDetailResponse.getData() != null) {
            getPatientPayOrderDetailVoRes.setCardNoTypeName(cardDetailResponse.getData().getCardTypeName());
        }
        return getPatientPayOrderDetailVoRes;
    }

    @Override
    public GetPatientPayInfoVoRes getPatientPayInfo(String admId) {
        // An order must exist for the admId, since its fields are read without a null check.
        GetPatientPayInfoVoRes getPatientPayInfoVoRes = new GetPatientPayInfoVoRes();
        OrderEntity orderEntity = orderMapper.findByAdmId(admId);
        getPatientPayInfoVoRes.setCreateTime(orderEntity.getXCreateTime());
        getPatientPayInfoVoRes.setOrderId(orderEntity.getOrderSeq());
        getPatientPayInfoVoRes.setPayAmount(orderEntity.getPayAmount());
        return getPatientPayInfoVoRes;
    }

    /**
     * 查询支付成功详情
     *
     * @param admId
     * @return
     */
    @Override
    public GetPatientPaySuccessInfoVoRes getPatientPaySuccessInfo(String admId) {
        // Same lookups as the pay-detail query, plus the pay method. Order and patient must both
        // exist.
        GetPatientPaySuccessInfoVoRes getPatientPaySuccessInfoVoRes = new GetPatientPaySuccessInfoVoRes();
        //查询订单信息
        OrderEntity orderEntity = orderMapper.findByAdmId(admId);
        getPatientPaySuccessInfoVoRes.setDoctorName(orderEntity.getDoctorName());
        getPatientPaySuccessInfoVoRes.setDeptName(orderEntity.getDeptName());
        getPatientPaySuccessInfoVoRes.setOrderId(orderEntity.getOrderSeq());
        getPatientPaySuccessInfoVoRes.setSeverType(orderEntity.getServType());
        getPatientPaySuccessInfoVoRes.setOrderStatus(orderEntity.getStatus());
        getPatientPaySuccessInfoVoRes.setPayAmount(orderEntity.getPayAmount());
        getPatientPaySuccessInfoVoRes.setCreateTime(orderEntity.getXCreateTime());
        getPatientPaySuccessInfoVoRes.setPayMethod(orderEntity.getPayMethod());
        PatientEntity patientEntity = patientMapper.findOneByPatientId(orderEntity.getPatientId());
        getPatientPaySuccessInfoVoRes.setPatientName(patientEntity.getPatientName());
        return getPatientPaySuccessInfoVoRes;
    }

    /**
     * 定时任务对账，修改订单状态
     */
    @Override
    public void updateOrderForReconciliation(UpdateOrderForReconciliationReqVo updateOrderForReconciliationReqVo) {
        log.info("updateOrderForReconciliation请求参数: {}", updateOrderForReconciliationReqVo.toString());
        //查询订单
        OrderEntity orderEntity = orderMapper.getOrderByDealSeq(updateOrderForReconciliationReqVo.getDealSeq());
        // An order must exist for the deal sequence. The admission may be null and only matters
        // for the SUCCESS branch.
        AdmissionEntity admissionEntity = admissionMapper.queryAdmByOrderId(orderEntity.getXId());

        // Only type 2 can change statuses: "REFUND" marks the order REFUNDED and the admission
        // REFUNDED_APPLY, "SUCCESS" with an admission marks the order PAID. Every other case, such
        // as type 1 or type 2 "SUCCESS" with no admission, falls through to the refund call.
        if (UPDATE_ORDER_STATUS_SIGN.equals(updateOrderForReconciliationReqVo.getType())) {
            if ("REFUND".equals(updateOrderForReconciliationReqVo.getValue())) {
                orderMapper.updateStatusById(orderEntity.getXId(), OrderStatusEnum.REFUNDED.getValue());
                //把就诊状态改为退款申请中
                admissionMapper.updateStatusByOrderId(orderEntity.getXId(), AdmissionStatusEnum.REFUNDED_APPLY.getValue());
                return;
            } else if ("SUCCESS".equals(updateOrderForReconciliationReqVo.getValue()) && admissionEntity != null) {
                orderMapper.updateStatusById(orderEntity.getXId(), OrderStatusEnum.PAID.getValue());
                return;
            }
        }
        //退款接口
        RequestRefundVo requestRefundVo = new RequestRefundVo();
        requestRefundVo.setOrderId(orderEntity.getXId());
        payCallBackService.refundCalls(requestRefundVo);
    }

    @Override
    public List<ResPatientPayOrderListVo> getPatientPayOrderList(ReqPatientPayOrderListVo reqPatientPayOrderListVo) {
        InternetHospitalEntity internetHospitalInfo = internetHospitalDetailInfoService.getInternetHospitalInfo(reqPatientPayOrderListVo.getOrganId(), projProperties.getInternetHospitalUrl());
        String relOrganId = internetHospitalInfo.getRelOrganId();
        //组织类别
        Integer organType = internetHospitalInfo.getOrganType();

        //非综合机构时改用关联机构id查询
        if (!OrganTypeEnum.GENERAL_ORGAN_ID.getValue().equals(organType)) {
            reqPatientPayOrderListVo.setOrganId(relOrganId);
            log.info("患者端缴费订单列表OrderServiceImpl.getPatientPayOrderList(~)入参:{}", reqPatientPayOrderListVo.toString());
        }
        List<ResPatientPayOrderListVo> patientPayOrderList = orderMapper.getPatientPayOrderList(reqPatientPayOrderListVo);
        log.info("返回数据:{}",patientPayOrderList.toArray());
        return patientPayOrderList;
    }

    @Override
    public PageResult<PatientNetOrderVoRes> getPatientOrderInfo(PatientNetOrdersReq req) {
        InternetHospitalEntity internetHospitalEntity = internetHospitalDetailInfoService.getInternetHospitalInfo(req.getOrganId(), projProperties.getInternetHospitalUrl());
        // Organs whose type differs from SubscribeEnum.ORGAN_TYPE switch to the related organ id
        // before the query.
        if (!internetHospitalEntity.getOrganType().equals(SubscribeEnum.ORGAN_TYPE.getValue())){
            req.setOrganId(internetHospitalEntity.getRelOrganId());
        }
        log.info("=====互联网ID获取之后，查看入参值中的organId是否改变:{}=====" + req);
        PageResult<PatientNetOrderVoRes> pageResult = new PageResult<>();
        // PageHelper applies to the next mapper query only, so startPage must stay directly before
        // getPatientOrderInfo.
        PageHelper.startPage(req.getPageNum(), req.getPageSize());
        Page<PatientNetOrderVo> patientNetOrderResultPage = orderMapper.getPatientOrderInfo(req);

        List<PatientNetOrderVo> patientNetOrderVoList = patientNetOrderResultPage.getResult();
        if (CollectionUtils.isEmpty(patientNetOrderVoList)){
            return pageResult;
        }
        List<PatientNetOrderVoRes> patientNetOrderListResList = new ArrayList<>();

        for (PatientNetOrderVo patientNetOrderVo : patientNetOrderVoList) {
            PatientNetOrderVoRes patientNetOrderVoRes = new PatientNetOrderVoRes();
            BeanUtils.copyProperties(patientNetOrderVo,patientNetOrderVoRes);
            patientNetOrderVoRes.setCount(SubscribeEnum.BUY_COUNT.getValue());
            // doctorId must parse as a Long. A successful call with null data drops the row via
            // continue; a failed call keeps the row without doctor details.
            BaseResponse<DoctorBaseInfoDTO> doctorInfo = doctorClient.getDoctorInfo(Long.valueOf(patientNetOrderVo.getDoctorId()), patientNetOrderVo.getOrganId());
            if (doctorInfo.isSuccess()){
                DoctorBaseInfoDTO data = doctorInfo.getData();
                if (data != null){
                    log.info("======调用医生信信息成功:{}======",JSON.toJSONString(doctorInfo));
                    patientNetOrderVoRes.setDoctorName(data.getDoctorName());
                    patientNetOrderVoRes.setOrganName(data.getOrganName());
                    patientNetOrderVoRes.setOrganId(data.getOrganId());
                    patientNetOrderVoRes.setPortrait(data.getPortrait());
                    patientNetOrderVoRes.setProfession(data.getProfession());
                    patientNetOrderVoRes.setTitleName(data.getTitleName());
                    patientNetOrderVoRes.setDeptName(data.getDeptName());
                }
                if (data == null){
                    log.error("======调用医生信息失败:{}======",JSON.toJSONString(doctorInfo));
                    continue;
                }
            }
            // Unlike the patient list above, the current time is passed where the schedule date
            // goes.
            Integer status = PatientNetinquiryOrderStatusEnum.getPatientNetinquiryOrderListVoStatus(patientNetOrderVo.getOrderStatus(), patientNetOrderVo.getAdmStatus(),
                    patientNetOrderVo.getPayAmount(), new Date());
            if (status != null) {
                if (PatientNetinquiryOrderStatusEnum.TOPAY.getValue().equals(status)) {
                    patientNetOrderVoRes.setExpiredTime(DateUtils.dateAddMinutes(patientNetOrderVo.getOrderCreateTime(), 30));
                    patientNetOrderVoRes.setNowTime(new Date());
                }else if(PatientNetinquiryOrderStatusEnum.IN_CONSULTATION.getValue().equals(status)){
                    patientNetOrderVoRes.setNowTime(new Date());
                    patientNetOrderVoRes.setAdmStartTime(patientNetOrderVo.getAdmStartTime());
                    patientNetOrderVoRes.setAdmEndTime(patientNetOrderVo.getAdmEndTime());
                }
            }
            log.info("=====查询出的订单状态=====" + status);
            patientNetOrderVoRes.setVoStatus(status);
            log.info("=====一条订单的信息:{}=====" + JSON.toJSONString(patientNetOrderVoRes));
            patientNetOrderListResList.add(patientNetOrderVoRes);
        }
        // The total is the query's total, while the content can be shorter when rows were dropped
        // above.
        pageResult.setTotal(Long.valueOf(patientNetOrderResultPage.getTotal()).intValue());
        pageResult.setContent(patientNetOrderListResList);
        return pageResult;
    }

    /**
     * 创建就诊记录对象
     */
    private AdmissionEntity createAdmissionEntity(OrderEntity orderInfo) {
        // The millisecond-based XId here is replaced by a UUID in createOrder; orderId links the
        // admission to the order XId.
        AdmissionEntity entity = new AdmissionEntity();
        // 设置唯一标识
        entity.setXId(String.valueOf(System.currentTimeMillis()));
        // 设置所属机构
        entity.setOrganId(orderInfo.getHospitalId());
        // 设置所属订单
        entity.setOrderId(orderInfo.getXId());
        // 设置患者
        entity.setPatientId(orderInfo.getPatientId());
        // 设置医生
        entity.setDoctorId(orderInfo.getDoctorId());
        //医生类型
        entity.setDoctorType(orderInfo.getDoctorType());
        //服务类型
        entity.setServType(orderInfo.getServType());
        // 设置复诊病历
        entity.setMedicalRecordId(orderInfo.getMedicalRecordId());

        return entity;
    }

    @Override
    public BaseResponse<String> getNoSourceByServType(QueryNoSourceDto queryNoSourceDto) {
        // Checks only today's daily limit from a locally read config; schedule availableCount is
        // not consulted. deptId is optional, and a servType other than NOS or HOS matches without
        // a service code.
        GetDocServiceConfigReq getServiceConfigReq = new GetDocServiceConfigReq();
        getServiceConfigReq.setDoctorId(queryNoSourceDto.getDoctorId());
        // 查询医生的服务配置信息
        QueryWrapper<InquiryServiceConfigEntity> queryWrapper = new QueryWrapper<>();
        InquiryServiceConfigEntity wrapperEntity = new InquiryServiceConfigEntity();
        wrapperEntity.setDoctorId(queryNoSourceDto.getDoctorId());
        wrapperEntity.setOrganId(queryNoSourceDto.getOrganId());
        if (ServiceTypeEnum.NOS.getValue().equals(queryNoSourceDto.getServType())) {
            wrapperEntity.setServiceCode(ServiceTypeEnum.NOS.getCode());
        }

        if (ServiceTypeEnum.HOS.getValue().equals(queryNoSourceDto.getServType())) {
            wrapperEntity.setServiceCode(ServiceTypeEnum.HOS.getCode());
        }
        if (StringUtils.isNotEmpty(queryNoSourceDto.getDeptId())) {
            wrapperEntity.setDeptId(Long.parseLong(queryNoSourceDto.getDeptId()));
        }
        queryWrapper.setEntity(wrapperEntity);
        queryWrapper.last("limit 1");
        InquiryServiceConfigEntity inquiryServiceConfigEntity = baseService.getOne(queryWrapper);
        if (null == inquiryServiceConfigEntity) {
            return BaseResponse.error("获取医生价格配置失败");
        }

        //查数据库判断是否有号源
        String todayDate = DateUtils.dateToSimpleString(new Date());
        Integer todayCount = orderMapper.countDoctorTodayOrders(queryNoSourceDto.getDoctorId(), queryNoSourceDto.getOrganId(), todayDate, queryNoSourceDto.getServType());

        // A null count from the mapper is reported as an error rather than treated as zero.
        if (null == todayCount) {
            return BaseResponse.error("获取医生当日服务次数失败");
        }
        // Same -1 rule as createOrder: limit -1 never blocks, and a count equal to a real limit
        // does.
        if (todayCount >= inquiryServiceConfigEntity.getDailyLimit() && -1 != inquiryServiceConfigEntity.getDailyLimit()) {
            return BaseResponse.error("医生当日服务已达上限");
        }
        return BaseResponse.success("success");
    }

    @Override
    public List<ResDoctorMedicalRecordsVo> getDoctorMedicalRecords(ReqDoctorMedicalRecordsVo reqDoctorMedicalRecordsVo) {
        //通过医生的姓名和患者的姓名查询到订单数据
        List<String> orderIds = orderMapper.getOrderIdByDoctorNameAndPatientName(reqDoctorMedicalRecordsVo);
        // Returns null, not an empty list, when the patient and doctor have no orders.
        if (orderIds.size() == 0) {
            log.error("获取订单信息失败,医生id和患者id是{}" + reqDoctorMedicalRecordsVo.toString());
            return null;
        }
        log.info("==============订单ids为{}=============" + orderIds.toString());
        //列表页面就诊状态
        List status = new ArrayList();
        // Status filter for finished, refunded, expired, retired and referral admissions.
        status.add(AdmissionStatusEnum.FINISH_APPLY.getValue());
        status.add(AdmissionStatusEnum.FINISH_TIME_OUT.getValue());
        status.add(AdmissionStatusEnum.FINISH_APPLY_REVIEWED.getValue());
        status.add(AdmissionStatusEnum.REFUNDED_APPLY.getValue());
        status.add(AdmissionStatusEnum.REFUNDED_REFUSE.getValue());
        status.add(AdmissionStatusEnum.NOT_RECEIVED_TIME_OUT.getValue());
        status.add(AdmissionStatusEnum.REFUNDED_REFUSE_ZERO.getValue());
        status.add(AdmissionStatusEnum.TO_BE_RECEIVED_REFUND.getValue());
        status.add(AdmissionStatusEnum.RETIRED.getValue());
        status.add(AdmissionStatusEnum.REFERRAL.getValue());
        List<ResDoctorMedicalRecordsVo> resVos = new ArrayList<>();
        //查询病例列表
        List<ResDoctorMedicalRecordsVo> resDoctorMedicalRecords = orderMapper.getDoctorMedicalRecords(orderIds, status);
        for (ResDoctorMedicalRecordsVo vo : resDoctorMedicalRecords) {
            // Rows whose medical record or filled items cannot be read are dropped from the
            // result.
            PatientDynamicMedicalEntityVo patientDynamicMedicalEntityVo = internetHospitalDetailInfoService.getMedicalInfoByAdmId(vo.getAdmId());
            log.info("medicalEntity:{}" + JSON.toJSONString(patientDynamicMedicalEntityVo));
            if (null == patientDynamicMedicalEntityVo) {
                continue;
            }
            List<MedicalSortVo> voList = internetHospitalDetailInfoService.getMedicalUserFills(patientDynamicMedicalEntityVo.getServType(),
                    patientDynamicMedicalEntityVo.getMedicalDetail(),
                    patientDynamicMedicalEntityVo.getHospitalId(),
                    patientDynamicMedicalEntityVo.getDeptId());
            if (CollectionUtils.isEmpty(voList)) {
                continue;
            }
            vo.setMedicalUserFillsList(voList);
            vo.setMedicalRecordId(patientDynamicMedicalEntityVo.getXId());
            resVos.add(vo);
        }
        // 通过时间重新排序
        resVos = resVos.stream().sorted(Comparator.comparing(ResDoctorMedicalRecordsVo::getEndTime).reversed()).collect(Collectors.toList());

        log.info("医患关系医生端订单列表为" + resVos.toString());
        return resVos;
    }

    @Override
    public BaseResponse<ResDoctorMedicalRecordsInfoVo> getDoctorMedicalRecordsInfo(ReqDoctorMedicalRecordsInfoVo reqDoctorMedicalRecordsInfoVo) {
        ResDoctorMedicalRecordsInfoVo resDoctorMedicalRecordsInfoVo = new ResDoctorMedicalRecordsInfoVo();
        AdmissionEntity admissionEntity = admissionMapper.findById(reqDoctorMedicalRecordsInfoVo.getAdmId());
        if (null == admissionEntity) {
            return BaseResponse.error("查询就诊记录失败,就诊id为" + reqDoctorMedicalRecordsInfoVo.getAdmId());
        }
        OrderEntity orderEntity = orderMapper.findByAdmId(admissionEntity.getXId());
        if (null == orderEntity) {
            return BaseResponse.error("根据就诊id查询订单记录失败,就诊id为" + reqDoctorMedicalRecordsInfoVo.getAdmId());
        }
        PatientDynamicMedicalIdVo patientDynamicMedicalIdVo = new PatientDynamicMedicalIdVo();
        patientDynamicMedicalIdVo.setId(admissionEntity.getMedicalRecordId());

        // A missing medical record still returns success with order and admission fields but no
        // filled items.
        PatientDynamicMedicalEntityVo entity = internetHospitalDetailInfoService.getMedicalInfoById(admissionEntity.getMedicalRecordId());
        if (Objects.nonNull(entity)) {
            log.info("entity:{}" + JSON.toJSONString(entity));
            //调用病历的服务，  根据list返回的id
            List<MedicalSortVo> voList = internetHospitalDetailInfoService.getMedicalUserFills(entity.getServType(),
                    entity.getMedicalDetail(),
                    entity.getHospitalId(),
                    entity.getDeptId());
            log.info("list:{}" + JSON.toJSONString(voList));
            if (!CollectionUtils.isEmpty(voList)) {
                resDoctorMedicalRecordsInfoVo.setMedicalUserFills(voList);
            }
        }
        resDoctorMedicalRecordsInfoVo.setDoctorName(orderEntity.getDoctorName());
        resDoctorMedicalRecordsInfoVo.setMedicalOpinion(admissionEntity.getMedicalOpinion());
        resDoctorMedicalRecordsInfoVo.setDeptName(orderEntity.getDeptName());
        resDoctorMedicalRecordsInfoVo.setServType(orderEntity.getServType());
        resDoctorMedicalRecordsInfoVo.setHospitalName(orderEntity.getHospitalName());
        resDoctorMedicalRecordsInfoVo.setStartTime(admissionEntity.getStartTime());
        resDoctorMedicalRecordsInfoVo.setOrderId(admissionEntity.getOrderId());
        // endTime is the admission's last update time, not a separate end field.
        resDoctorMedicalRecordsInfoVo.setEndTime(admissionEntity.getXUpdateTime());
        return BaseResponse.success(resDoctorMedicalRecordsInfoVo);
    }

    /**
     * 根据令牌订单查询线上复诊消耗记录
     *
     * @param servicepkgOrderId
     * @return
     */
    @Override
    public List<OnlineOutPatientUseRecordVo> getOnlineByServicepkgOrderId(String servicepkgOrderId) {
        QueryWrapper<OrderEntity> queryWrapper = new QueryWrapper<>();
        OrderEntity queryOrderParam = new OrderEntity();
        // bankTradeNo holds the service package order id here; servType is matched against the
        // literal 2.
        queryOrderParam.setBankTradeNo(servicepkgOrderId);
        queryOrderParam.setServType(2);
        queryWrapper.setEntity(queryOrderParam);
        List<OrderEntity> orderEntityList = orderMapper.selectList(queryWrapper);
        if (CollectionUtils.isEmpty(orderEntityList)) {
            return new ArrayList<>();
        }
        return orderEntityList.stream().map(orderEntity -> {
            OnlineOutPatientUseRecordVo onlineOutPatientUseRecordVo = new OnlineOutPatientUseRecordVo();
            // Each order must have an admission, since its fields are read without a null check.
            AdmissionEntity admissionEntity = admissionMapper.queryAdmByOrderId(orderEntity.getXId());
            onlineOutPatientUseRecordVo.setUseRecordId(admissionEntity.getXId());
            onlineOutPatientUseRecordVo.setServiceDateTime(DateUtils.dateToFullString(admissionEntity.getXUpdateTime()));
            onlineOutPatientUseRecordVo.setStatus(admissionEntity.getStatus());
            onlineOutPatientUseRecordVo.setAdmId(admissionEntity.getXId());
            if (Objects.nonNull(admissionEntity.getStartTime()) && Objects.nonNull(admissionEntity.getEndTime())) {
                // Duration in whole minutes: 5,400,000 ms gives 90, and partial minutes are
                // dropped by integer division.
                Long servTime = (admissionEntity.getEndTime().getTime() - admissionEntity.getStartTime().getTime()) / 1000 / 60;
                onlineOutPatientUseRecordVo.setServiceDuration(servTime.intValue());
            }

            // 调用评价服务查询相关消息
            BaseResponse<List<UcUserEvaluationVO>> baseResponse = evaluationFeignClient.getDoctorEvaluationMsg("", ServiceTypeEnum.getCode(admissionEntity.getServType()), admissionEntity.getXId(), null);
            if (null != baseResponse && null != baseResponse.getData() && baseResponse.getData().size() > 0) {
                UcUserEvaluationVO ucUserEvaluationVO = baseResponse.getData().get(0);
                onlineOutPatientUseRecordVo.setServiceComment(ucUserEvaluationVO.getDoctorScore().toString());
            }
            return onlineOutPatientUseRecordVo;
        }).collect(Collectors.toList());
    }

    /**
     * 訂單查詢排班時段
     *
     * @param hospitalId
     * @param scheduleRange
     * @return
     */
    private ScheduleTimeIntervalEntity getScheduleTime(Long hospitalId, Integer scheduleRange) {
        // With "limit 1", any one row is taken if several intervals match hospital and range.
        QueryWrapper<ScheduleTimeIntervalEntity> queryWrapper = new QueryWrapper<>();
        ScheduleTimeIntervalEntity timeIntervalEntity = new ScheduleTimeIntervalEntity();
        timeIntervalEntity.setHospitalId(hospitalId);
        timeIntervalEntity.setScheduleRange(scheduleRange);
        queryWrapper.setEntity(timeIntervalEntity);
        queryWrapper.last("limit 1");
        return baseScheduleTimeIntervalService.getOne(queryWrapper);
    }

    /**
     * 根据医生id,医院id查询服务配置信息
     *
     * @return
     */
    private InquiryServiceConfigEntity getInquiryServiceConfigEntity(String organId, String doctorId) {
        // No service code or dept filter, so any one config of the doctor at the organ is
        // returned.
        QueryWrapper<InquiryServiceConfigEntity> queryWrapper = new QueryWrapper<>();
        InquiryServiceConfigEntity wrapperEntity = new InquiryServiceConfigEntity();
        wrapperEntity.setDoctorId(doctorId);
        wrapperEntity.setOrganId(organId);
        queryWrapper.setEntity(wrapperEntity);
        queryWrapper.last("limit 1");
        return baseService.getOne(queryWrapper);
    }

    @Override
    public BaseResponse<List<GetMedicalRecordResVo>> getPatientMedicalRecordList(GetMedicalRecordReqVo getMedicalRecordReqVo) {
        //通过患者查询到订单数据
        List<String> orderIds = orderMapper.getOrderIdByPatientId(getMedicalRecordReqVo);
        log.info("list:{}" + JSON.toJSONString(orderIds));
        // No orders gives success with an empty list, unlike the doctor-side variant, which
        // returns null.
        if (orderIds.size() == 0) {
            log.info("获取订单信息失败,医生id和患者id是{}" + getMedicalRecordReqVo.toString());
            return BaseResponse.success(new ArrayList<>());
        }
        log.info("==============订单ids为{}=============" + orderIds);

        //列表页面就诊状态
        List status = new ArrayList();
        // Same status filter as the doctor-side records except REFERRAL.
        status.add(AdmissionStatusEnum.FINISH_APPLY.getValue());
        status.add(AdmissionStatusEnum.FINISH_TIME_OUT.getValue());
        status.add(AdmissionStatusEnum.FINISH_APPLY_REVIEWED.getValue());
        status.add(AdmissionStatusEnum.REFUNDED_APPLY.getValue());
        status.add(AdmissionStatusEnum.REFUNDED_REFUSE.getValue());
        status.add(AdmissionStatusEnum.NOT_RECEIVED_TIME_OUT.getValue());
        status.add(AdmissionStatusEnum.REFUNDED_REFUSE_ZERO.getValue());
        status.add(AdmissionStatusEnum.TO_BE_RECEIVED_REFUND.getValue());
        status.add(AdmissionStatusEnum.RETIRED.getValue());
        //查询病例列表
        List<GetMedicalRecordResVo> getMedicalRecordResVoList = orderMapper.getPatientMedicalRecordList(orderIds, status);
        log.info("getMedicalRecordResVoList:{}" + getMedicalRecordResVoList.toString());

        for (GetMedicalRecordResVo vo : getMedicalRecordResVoList) {
            //获取服务类型
            if (vo.getServType().equals(ServiceTypeEnum.HOS.getValue())) {
                vo.setServTypeDesc(ServiceTypeEnum.HOS.getDesc());
            } else if (vo.getServType().equals(ServiceTypeEnum.NOS.getValue())) {
                vo.setServTypeDesc(ServiceTypeEnum.NOS.getDesc());
            }

            AdmissionEntity admissionEntity = admissionMapper.findById(vo.getAdmId());
            // A missing admission aborts the whole list with an error.
            if (admissionEntity == null) {
                return BaseResponse.error("获取就诊信息失败");
            }
            vo.setMedicalRecordId(admissionEntity.getMedicalRecordId());
            PatientDynamicMedicalEntityVo medicalEntity = internetHospitalDetailInfoService.getMedicalInfoById(admissionEntity.getMedicalRecordId());
            log.info("medicalEntity:{}" + JSON.toJSONString(medicalEntity));
            // Rows whose medical record or items cannot be read stay in the list without filled
            // items, tags, description or update time.
            if (Objects.isNull(medicalEntity)) {
                log.info("根据病例id查询病例记录失败,病例id为" + vo.getMedicalRecordId());
                continue;
            }
            //调用病历的服务，  根据list返回的id
            List<MedicalSortVo> voList = internetHospitalDetailInfoService.getMedicalUserFills(medicalEntity.getServType(),
                    medicalEntity.getMedicalDetail(),
                    medicalEntity.getHospitalId(),
                    medicalEntity.getDeptId());
            if (CollectionUtils.isEmpty(voList)) {
                log.info("获取病例信息失败" + vo.getMedicalRecordId());
                continue;
            }
            log.info("voList:{}" + JSON.toJSONString(voList));

            vo.setMedicalUserFills(voList);
            vo.setTags(medicalEntity.getTags());
            vo.setDescription(medicalEntity.getDescription());
            vo.setUpdateTime(medicalEntity.getXUpdateTime());
        }
        if (null == getMedicalRecordResVoList) {
            log.info("查询到的列表记录为空:{}" + JSON.toJSONString(getMedicalRecordResVoList));
            return BaseResponse.success(new ArrayList<>());
        }
        log.info("getMedicalRecordResVoList:{}" + JSON.toJSONString(getMedicalRecordResVoList));
        // 通过时间重新排序
        getMedicalRecordResVoList = getMedicalRecordResVoList.stream().sorted(Comparator.comparing(GetMedicalRecordResVo::getUpdateTime).reversed()).collect(Collectors.toList());
        log.info("getMedicalRecordResVoList:{}" + JSON.toJSONString(getMedicalRecordResVoList));
        return BaseResponse.success(getMedicalRecordResVoList);
    }

    @Override
    public BaseResponse<GetMedicalRecordDetailResVo> getMedicalRecordDetail(GetMedicalRecordDetailReqVo getMedicalRecordDetailReqVo) {
        GetMedicalRecordDetailResVo getMedicalRecordDetailResVo = new GetMedicalRecordDetailResVo();
        PatientDynamicMedicalIdVo patientDynamicMedicalIdVo = new PatientDynamicMedicalIdVo();
        patientDynamicMedicalIdVo.setId(getMedicalRecordDetailReqVo.getMedicalRecordId());
        // Each lookup in the chain, from medical record to items, admission, order and patient,
        // returns its own error when it finds nothing.
        PatientDynamicMedicalEntityVo medicalEntity = internetHospitalDetailInfoService.getMedicalInfoById(getMedicalRecordDetailReqVo.getMedicalRecordId());
        if (null == medicalEntity) {
            return BaseResponse.error("根据病例id查询病例记录失败,病例id为" + getMedicalRecordDetailReqVo.getMedicalRecordId());
        }
        log.info("medicalEntity:{}" + JSON.toJSONString(medicalEntity));
        List<MedicalSortVo> voList = internetHospitalDetailInfoService.getMedicalUserFills(medicalEntity.getServType(),
                medicalEntity.getMedicalDetail(),
                medicalEntity.getHospitalId(),
                medicalEntity.getDeptId());
        if (CollectionUtils.isEmpty(voList)) {
            return BaseResponse.error("获取病例信息失败");
        }
        log.info("voList:{}" + JSON.toJSONString(voList));
        AdmissionEntity admissionEntity = admissionMapper.findByMedicalRecordId(getMedicalRecordDetailReqVo.getMedicalRecordId());
        if (null == admissionEntity) {
            return BaseResponse.error("查询就诊记录失败,病例id为" + getMedicalRecordDetailReqVo.getMedicalRecordId());
        }
        OrderEntity orderEntity = orderMapper.findByAdmId(admissionEntity.getXId());
        if (null == orderEntity) {
            return BaseResponse.error("根据就诊id查询订单记录失败,就诊id为" + admissionEntity.getXId());
        }
        log.info("orderEntity:{}" + orderEntity.toString());
        PatientEntity patientEntity = patientMapper.findOneByPatientId(admissionEntity.getPatientId());
        if (null == patientEntity) {
            return BaseResponse.error("根据就诊id查询患者记录失败,患者id为" + admissionEntity.getPatientId());
        }
        log.info("patientEntity:{}" + patientEntity.toString());
        getMedicalRecordDetailResVo.setUpdateTime(medicalEntity.getXUpdateTime());
        getMedicalRecordDetailResVo.setMedicalOpinion(admissionEntity.getMedicalOpinion());
        getMedicalRecordDetailResVo.setDoctorName(admissionEntity.getDoctorName());
        getMedicalRecordDetailResVo.setServType(admissionEntity.getServType());
        getMedicalRecordDetailResVo.setDeptName(orderEntity.getDeptName());
        getMedicalRecordDetailResVo.setHospitalName(orderEntity.getHospitalName());
        getMedicalRecordDetailResVo.setMedicalUserFills(voList);
        getMedicalRecordDetailResVo.setAdmId(admissionEntity.getXId());
        getMedicalRecordDetailResVo.setOrderId(admissionEntity.getOrderId());
        // gender must be non-null; values other than MALE and FEMALE leave the gender text unset.
        Integer gender = patientEntity.getGender();
        if (gender.equals(GenderEnum.MALE.getValue())) {
            getMedicalRecordDetailResVo.setGender(GenderEnum.MALE.getDesc());
        } else if (gender.equals(GenderEnum.FEMALE.getValue())) {
            getMedicalRecordDetailResVo.setGender(GenderEnum.FEMALE.getDesc());
        }
        getMedicalRecordDetailResVo.setPatientName(patientEntity.getPatientName());
        Integer age = IDCardUtil.getAge(patientEntity.getIdcard());
        getMedicalRecordDetailResVo.setAge(age);

        if (admissionEntity.getServType().equals(ServiceTypeEnum.HOS.getValue())) {
            getMedicalRecordDetailResVo.setServTypeDesc(ServiceTypeEnum.HOS.getDesc());
        } else if (admissionEntity.getServType().equals(ServiceTypeEnum.NOS.getValue())) {
            getMedicalRecordDetailResVo.setServTypeDesc(ServiceTypeEnum.NOS.getDesc());
        }
        return BaseResponse.success(getMedicalRecordDetailResVo);
    }

    @Override
    public BaseResponse<List<RegisteredRecordResVo>> medicalRecordsToHT(HisMedicalsReqVo hisMedicalsReqVo) {
        //查询患者的身份证号
        PatientEntity patientEntity = patientMapper.selectById(hisMedicalsReqVo.getPatientId());
        String patientIdCard = patientEntity.getIdcard();
        String patientName = patientEntity.getPatientName();
        //查询医院对应的mch_code和his的url
        QueryWrapper wrapper = new QueryWrapper();
        InquiryMchCodeEntity inquiryMchCodeEntity = new InquiryMchCodeEntity();
        inquiryMchCodeEntity.setAppCode(hisMedicalsReqVo.getAppCode());
        inquiryMchCodeEntity.setHospitalId(hisMedicalsReqVo.getHospitalId());
        log.info("inquiryMchCodeEntity:{}" + inquiryMchCodeEntity.toString());
        wrapper.setEntity(inquiryMchCodeEntity);
        InquiryMchCodeEntity entity = inquiryMchCodeMapper.selectOne(wrapper);
        String hisUrl = null;
        // A missing mch-code row is an error; a row with a blank hisUrl returns an empty success
        // list.
        if (null == entity) {
            log.info("请在数据库中配置改医院相关的mchCode和hisUrl");
            return BaseResponse.error("请在数据库中配置改医院相关的mchCode和hisUrl");
        }
        log.info("entity:{}" + entity.toString());
        if (StringUtils.isEmpty(entity.getHisUrl())) {
            log.info("查询的复诊调用his的地址为空，检查数据库确认该医院是否对接his");
            return BaseResponse.success( new ArrayList<RegisteredRecordResVo>());
        } else {
            hisUrl = entity.getHisUrl();
        }
        QueryPersonnelInfoReq queryPersonnelInfoReq = new QueryPersonnelInfoReq();
        queryPersonnelInfoReq.setDoctorId(hisMedicalsReqVo.getDoctorId());
        BaseResponse<PersonnelInfo> personnelInfoResponse = doctorClient.queryPersonnelInfo(queryPersonnelInfoReq);
        // Department and doctor come from the personnel service; its deptId must be non-null.
        if (personnelInfoResponse.isSuccess() && null != personnelInfoResponse.getData()) {
            String deptName = personnelInfoResponse.getData().getDeptName();
            String deptId = personnelInfoResponse.getData().getDeptId().toString();
            String doctorId = personnelInfoResponse.getData().getDoctorId();

            List<RegisteredRecordResVo> registeredRecordList = hisTemplateService.getRegisteredRecord(patientIdCard, patientName, deptName, hisUrl, deptId, doctorId, patientEntity.getCardNo(),hisMedicalsReqVo.getAppCode());
            if(CollectionUtils.isEmpty(registeredRecordList)){
                return BaseResponse.success(new ArrayList<RegisteredRecordResVo>());
            }
            // Age stays 0 and gender null when the patient has no id card.
            Integer age = 0;
            String gender = null;
            if (null != patientEntity && StringUtils.isNotEmpty(patientEntity.getIdcard())) {
                age = IDCardUtil.getAge(patientEntity.getIdcard());
                gender = IDCardUtil.getGender(patientEntity.getIdcard());
            }

            for (RegisteredRecordResVo reg:registeredRecordList) {
                reg.setAge(age.toString());
                reg.setName(patientEntity.getPatientName());
                reg.setSex(gender);
            }
            // Prescriptions and reports are filled before sorting by registration date, newest
            // first; every record needs a non-null regDate.
            fillPrescriptionsAndReports(registeredRecordList, hisMedicalsReqVo.getAppCode());

            registeredRecordList.sort(Comparator.comparing(RegisteredRecordResVo::getRegDate).reversed());
            return BaseResponse.success(registeredRecordList);
        } else {
            return BaseResponse.error("查询个人信息医生出错");
        }
    }

    @Override
    public void fillPrescriptionsAndReports(List<RegisteredRecordResVo> registeredRecordList, String appCode) {
        //检验检查的查询时间范围
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String edTime = format.format(new Date());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        if("MZJH".equals(appCode)){
            calendar.add(Calendar.MONTH,-2);
        }else{
            calendar.add(Calendar.MONTH,-6);
        }

        Date beginDate = calendar.getTime();
        String bgDate = format.format(beginDate);
        for (RegisteredRecordResVo reg:registeredRecordList) {
            GetPayRecordDetailReq getPayRecordDetailReq = new GetPayRecordDetailReq();
            getPayRecordDetailReq.setAdmId(reg.getAdmId());
            GetPayRecordDetailRes reportAndDragList = hisTemplateService.getReportAndDragList(getPayRecordDetailReq);
            // Records without detail items get neither prescriptions nor reports.
            if(null == reportAndDragList||CollectionUtils.isEmpty(reportAndDragList.getGetPayRecordDetailItemsResList())){
                continue;
            }
            //处方list
            ArrayList<DrugsNewVo> drugsNewList = new ArrayList<>();
            // All detail items go into a single prescription; each drug name comes from arcmiDesc.
            reportAndDragList.getGetPayRecordDetailItemsResList().stream().forEach(r->{
                DrugsNewVo drugsNewVo = new DrugsNewVo();
                BeanUtils.copyProperties(r,drugsNewVo);
                drugsNewVo.setDrugName(r.getArcmiDesc());
                drugsNewList.add(drugsNewVo);
            });
            ArrayList<PrescriptionsNewVo> prescriptionsNewList = new ArrayList<>();
            PrescriptionsNewVo prescriptionsNewVo = new PrescriptionsNewVo();
            prescriptionsNewVo.setDrugsList(drugsNewList);
            prescriptionsNewList.add(prescriptionsNewVo);
            reg.setPrescriptionsVo(prescriptionsNewList);
            //查询检验检查
            ReportReq reportReq = new ReportReq();
            reportReq.setAdmId(reg.getAdmId());
            reportReq.setPatientId(reg.getPatientId());
            reportReq.setBeginTime(bgDate);
            reportReq.setEndTime(edTime);
            ReportRes reportList = hisTemplateService.getReportList(reportReq);
            // A null report response leaves reportRes unset for that record.
            if(null == reportList){
                continue;
            }
            reg.setReportRes(reportList);
        }
    }

    @Override
    public BaseResponse<GetCardNoResVoNew> getCardNo(GetCardNoReqVo getCardNoReqVo) {
        PatientEntity patientEntity = patientMapper.selectById(getCardNoReqVo.getPatientId());
        // Returns only the card number stored on the patient.
        if (null == patientEntity) {
            return BaseResponse.error("患者不存在");
        }
        GetCardNoResVoNew cardNoResVo = new GetCardNoResVoNew();
        cardNoResVo.setCardNo(patientEntity.getCardNo());
        return BaseResponse.success(cardNoResVo);
    }

    @Override
    public BaseResponse<GetCardNoResVoNew> getCardNoAndCardId(GetCardNoReqVo getCardNoReqVo) {
        PatientEntity patientEntity = patientMapper.selectById(getCardNoReqVo.getPatientId());
        if (null == patientEntity) {
            return BaseResponse.error("患者不存在");
        }
        GetCardNoResVoNew cardNoResVo = new GetCardNoResVoNew();
        cardNoResVo.setCardNo(patientEntity.getCardNo());
        //查询cardId 调通卡接口根据cardNo查询cardId 给HIS传cardId
        CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
        cardDetailsInfoReqVO.setCardNo(patientEntity.getCardNo());
        // cardId is set only when the card call succeeds with data; otherwise the response still
        // succeeds with just cardNo.
        BaseResponse<CardDetailsInfoRespVO> baseResponse = cardServiceApi.getHisCardDetails(cardDetailsInfoReqVO);
        if (baseResponse.isSuccess() && Objects.nonNull(baseResponse.getData())) {
            cardNoResVo.setCardId(baseResponse.getData().getCardId());
        }
        return BaseResponse.success(cardNoResVo);
    }

    @Override
    public BaseResponse<String> activityRegistered(ActivityRegisteredReqVo activityRegisteredReqVo) {

        QueryWrapper<OrderEntity> orderWrapper = new QueryWrapper();
        OrderEntity order = new OrderEntity();
        order.setOrderSeq(activityRegisteredReqVo.getOrderSeq());
        orderWrapper.setEntity(order);
        // The order is found by its order sequence. The admission found by orderId is passed on
        // even if null.
        OrderEntity orderEntity = orderMapper.selectOne(orderWrapper);
        if (null == orderEntity) {
            return BaseResponse.error("订单不存在");
        }
        QueryWrapper<AdmissionEntity> admWrapper = new QueryWrapper();
        AdmissionEntity adm = new AdmissionEntity();
        adm.setOrderId(orderEntity.getXId());
        admWrapper.setEntity(adm);
        AdmissionEntity admissionEntity = admissionMapper.selectOne(admWrapper);
        // A no-pay notification with a fresh trade number, the NOPAY channel and the current time
        // updates the pay record first; medicare payment then runs with an empty notification.
        ResponseNotifyRestVo noPayNotify = new ResponseNotifyRestVo();
        noPayNotify.setDealTradeNo(UUIDUtil.generateViewId());
        noPayNotify.setPayChannel(PayChannelEnum.NOPAY.getPayChannel());
        noPayNotify.setPayTime(new Date());
        //更新订单支付记录
        updateOrderRecordService.updateOrderRecord(noPayNotify,orderEntity);
        ResponseNotifyRestVo responseNotifyRestVo = new ResponseNotifyRestVo();
        medicarePaymentService.medicarePayment(responseNotifyRestVo,orderEntity,admissionEntity);
        return BaseResponse.success();
    }

    @Override
    public BaseResponse<String> orderCheckForPlatform(OrderCheckForPlatformReqVo orderCheckForPlatformReqVo) throws Exception {
        //订单不存在不能调
        QueryWrapper<OrderEntity> orderEntityWrapper = new QueryWrapper();
        OrderEntity orderEntity = new OrderEntity();
        orderEntity.setOrderSeq(orderCheckForPlatformReqVo.getOrderSeq());
        orderEntityWrapper.setEntity(orderEntity);
        // Every failed check below returns the same message, whether the order is missing, belongs
        // to another user, is not NOS or is unfinished.
        OrderEntity order = orderMapper.selectOne(orderEntityWrapper);
        if(null == order){
            return BaseResponse.error("输入的订单号有误或不存在");
        }
        //不是当前用户
        QueryWrapper<OrderEntity> userOrderWrapper = new QueryWrapper();
        OrderEntity orderUser = new OrderEntity();
        orderUser.setOrderSeq(orderCheckForPlatformReqVo.getOrderSeq());
        orderUser.setPatientUserId(orderCheckForPlatformReqVo.getUserId());
        userOrderWrapper.setEntity(orderUser);
        OrderEntity userOrder = orderMapper.selectOne(userOrderWrapper);
        if(null == userOrder){
            log.info("非当前用户所拥有的订单");
            return BaseResponse.error("输入的订单号有误或不存在");
        }
        //不是复诊单
        if(!ServiceTypeEnum.NOS.getValue().equals(userOrder.getServType())){
            log.info("不是复诊单");
            return BaseResponse.error("输入的订单号有误或不存在");
        }
        //订单状态不是已完成
        QueryWrapper<AdmissionEntity> admWrapper = new QueryWrapper();
        AdmissionEntity admissionEntity = new AdmissionEntity();
        admissionEntity.setOrderId(userOrder.getXId());
        admWrapper.setEntity(admissionEntity);
        // An admission must exist for the order, since its status is read without a check.
        AdmissionEntity admission = admissionMapper.selectOne(admWrapper);
        // Accepted finished states are REFERRAL, FINISH_APPLY, FINISH_TIME_OUT and
        // FINISH_APPLY_REVIEWED.
        if (!AdmissionStatusEnum.REFERRAL.getValue().equals(admission.getStatus()) && !AdmissionStatusEnum.FINISH_APPLY.getValue().equals(admission.getStatus())
                && !AdmissionStatusEnum.FINISH_TIME_OUT.getValue().equals(admission.getStatus()) && !AdmissionStatusEnum.FINISH_APPLY_REVIEWED.getValue().equals(admission.getStatus())){
            log.info("订单状态不是已完成");
            return BaseResponse.error("输入的订单号有误或不存在");
        }
        OrderCheckPlatVo orderCheckPlatVo = new OrderCheckPlatVo();
        // A one-element list with a fixed treNo is posted to the treId endpoint. Exceptions here
        // propagate from the method because only the sign call is wrapped.
        orderCheckPlatVo.setTreNo("111111111");
        ArrayList<OrderCheckPlatVo> list = new ArrayList();
        list.add(orderCheckPlatVo);
        String treId = HttpKit.jsonPost(projProperties.getTreIdFromPlat(),JSON.toJSONString(list));
        BaseResponse treIdBaseResponse = JSON.parseObject(treId,BaseResponse.class);
        String data = treIdBaseResponse.getData().toString();

        // The sign request carries the enum name under "hos_name" and the first response's data
        // under "data"; the sign response's data is returned.
        Map<String,String> stringMap = new HashMap<>();
        String hosName = JxHosNameEnum.NDEFY.name();
        stringMap.put("hos_name",hosName);
        stringMap.put("data",data);
        String signRequest = JSONObject.toJSONString(stringMap);
        String result ="";
        try {
            String sign = HttpKit.jsonPost(projProperties.getSignFromPlatform(), signRequest);
            BaseResponse baseResponse = JSON.parseObject(sign,BaseResponse.class);
            result = baseResponse.getData().toString();
            log.info("调用成功{}",sign);
        }catch (Exception e){
            e.printStackTrace();
            log.info("调用失败{}",e);
            return BaseResponse.error("调用失败");
        }
        return BaseResponse.success(result);
    }

    @Override
    public List<OnlineOutPatientUseRecordVo> getFollowUpByServicepkgOrderId(String servicepkgOrderId) {
        // Same as the service-package usage query, but orders are matched on the NOS service type
        // value.
        QueryWrapper<OrderEntity> queryWrapper = new QueryWrapper<>();
        OrderEntity queryOrderParam = new OrderEntity();
        queryOrderParam.setBankTradeNo(servicepkgOrderId);
        queryOrderParam.setServType(ServiceTypeEnum.NOS.getValue());
        queryWrapper.setEntity(queryOrderParam);
        List<OrderEntity> orderEntityList = orderMapper.selectList(queryWrapper);
        if (CollectionUtils.isEmpty(orderEntityList)) {
            return new ArrayList<>();
        }
        return orderEntityList.stream().map(orderEntity -> {
            OnlineOutPatientUseRecordVo onlineOutPatientUseRecordVo = new OnlineOutPatientUseRecordVo();
            AdmissionEntity admissionEntity = admissionMapper.queryAdmByOrderId(orderEntity.getXId());
            onlineOutPatientUseRecordVo.setUseRecordId(admissionEntity.getXId());
            onlineOutPatientUseRecordVo.setServiceDateTime(DateUtils.dateToFullString(admissionEntity.getXUpdateTime()));
            onlineOutPatientUseRecordVo.setStatus(admissionEntity.getStatus());
            onlineOutPatientUseRecordVo.setAdmId(admissionEntity.getXId());
            if (Objects.nonNull(admissionEntity.getStartTime()) && Objects.nonNull(admissionEntity.getEndTime())) {
                Long servTime = (admissionEntity.getEndTime().getTime() - admissionEntity.getStartTime().getTime()) / 1000 / 60;
                onlineOutPatientUseRecordVo.setServiceDuration(servTime.intValue());
            }

            // 调用评价服务查询相关消息
            BaseResponse<List<UcUserEvaluationVO>> baseResponse = evaluationFeignClient.getDoctorEvaluationMsg("", ServiceTypeEnum.getCode(admissionEntity.getServType()), admissionEntity.getXId(), null);
            if (null != baseResponse && null != baseResponse.getData() && baseResponse.getData().size() > 0) {
                UcUserEvaluationVO ucUserEvaluationVO = baseResponse.getData().get(0);
                onlineOutPatientUseRecordVo.setServiceComment(ucUserEvaluationVO.getDoctorScore().toString());
            }
            return onlineOutPatientUseRecordVo;
        }).collect(Collectors.toList());
    }

    @Override
    public BaseResponse<MedOrderVo> getOrderDetail(String orderId) {
        // The patient row must exist, since its name is read without a check.
        OrderEntity orderEntity = orderMapper.selectById(orderId);
        if(Objects.isNull(orderEntity)){
            return BaseResponse.error("查询订单信息为空");
        }
        ResPatientInformationVo patientById = patientMapper.getPatientById(orderEntity.getPatientId());
        MedOrderVo medOrderVo = new MedOrderVo();
        BeanUtils.copyProperties(orderEntity,medOrderVo);
        medOrderVo.setPatientName(patientById.getPatientName());
        // Caches the detail JSON under "yyy_order" plus the order id, passing 86400 as the expiry;
        // every call rewrites the entry.
        redisUtil.set("yyy_order"+orderId,JSONObject.toJSONString(medOrderVo),86400L);
        return BaseResponse.success(medOrderVo);
    }
}
