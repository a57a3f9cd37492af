/*
 * Validates and creates online consultation orders. orderCheck screens the mobile benefit package
 * and the doctor's service, then does one of three things: hands back the patient's latest unpaid
 * order, hands back that order's still-active admission, or falls through to createOrder.
 * createOrder checks the doctor's daily or schedule capacity through doctorUseCheck and inserts
 * the order row first. It then splits into a zero-cost path, where zeroOrderCreate marks the order
 * paid and inserts the admission, or a paid path that writes a pay bill, sets the to-pay status
 * and inserts the admission. Both paths may decrement the schedule's free slots, post delayed
 * order tasks keyed by the order id, open an IM session and publish an order information event.
 * The two error returns after the order insert (the GNYFY lock and the missing payment config)
 * delete that order row, which is still the only row written by then.
 */
package com.tormeria.onlineoutpatient.core.business.createorder.core;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.doctor.basedata.api.vo.ServiceCheckReqVo;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.onlineoutpatient.common.dto.ImmediateConsultationDTO;
import com.tormeria.onlineoutpatient.common.vo.ImmediateConsultationVo;
import com.tormeria.onlineoutpatient.common.vo.InsertPatientMedicalRecordVO;
import com.tormeria.onlineoutpatient.core.common.enums.AdmissionStatusEnum;
import com.tormeria.onlineoutpatient.core.common.enums.ChannelCodeEnum;
import com.tormeria.onlineoutpatient.core.common.enums.ImmediateConsultationVoTypeEnum;
import com.tormeria.onlineoutpatient.core.common.enums.OrderStatusEnum;
import com.tormeria.onlineoutpatient.core.common.enums.PayBillStatusEnum;
import com.tormeria.onlineoutpatient.core.common.enums.ServiceTypeEnum;
import com.tormeria.onlineoutpatient.core.common.properties.ProjProperties;
import com.tormeria.onlineoutpatient.core.dao.AdmissionMapper;
import com.tormeria.onlineoutpatient.core.dao.OrderMapper;
import com.tormeria.onlineoutpatient.core.dao.PatientMapper;
import com.tormeria.onlineoutpatient.core.dao.ScheduleRecordMapper;
import com.tormeria.onlineoutpatient.core.dao.ServiceMerchantConfigMapper;
import com.tormeria.onlineoutpatient.core.dao.ServicePayBillMapper;
import com.tormeria.onlineoutpatient.core.model.AdmissionEntity;
import com.tormeria.onlineoutpatient.core.model.InquiryServiceConfigEntity;
import com.tormeria.onlineoutpatient.core.model.MobileBenefitPackageEntity;
import com.tormeria.onlineoutpatient.core.model.OrderEntity;
import com.tormeria.onlineoutpatient.core.model.ScheduleRecordEntity;
import com.tormeria.onlineoutpatient.core.model.ServiceMerchantConfigEntity;
import com.tormeria.onlineoutpatient.core.model.ServicePayBillEntity;
import com.tormeria.onlineoutpatient.core.sender.AliMedicalInformationSender;
import com.tormeria.onlineoutpatient.core.sender.OrderSender;
import com.tormeria.onlineoutpatient.core.service.IMInformService;
import com.tormeria.onlineoutpatient.core.service.PayAsyncService;
import com.tormeria.onlineoutpatient.core.service.client.DoctorWorkingServiceClient;
import com.tormeria.onlineoutpatient.core.service.impl.BaseInquiryAdmissionServiceImpl;
import com.tormeria.onlineoutpatient.core.service.impl.BaseInquiryOrderServiceImpl;
import com.tormeria.onlineoutpatient.core.service.impl.BaseInquiryServiceConfigServiceImpl;
import com.tormeria.onlineoutpatient.core.service.manager.GnHisManagerService;
import com.tormeria.onlineoutpatient.core.service.mobile.MobileBenefitPackageService;
import com.tormeria.onlineoutpatient.core.service.remotecall.InternetHospitalDetailInfoService;
import com.tormeria.onlineoutpatient.core.utils.DateUtils;
import com.tormeria.onlineoutpatient.core.utils.RedisUtil;
import com.tormeria.onlineoutpatient.core.utils.StringUtil;
import com.tormeria.onlineoutpatient.core.utils.id.UUIDUtil;
import com.tormeria.onlineoutpatient.core.vo.DoctorMessageEventsVo;
import com.tormeria.onlineoutpatient.core.vo.InternetHospitalEntity;
import com.tormeria.onlineoutpatient.core.vo.OrderTaskVo;
import com.tormeria.onlineoutpatient.core.vo.mobile.NotifyConsultDataVo;
import com.tormeria.onlineoutpatient.core.vo.mobile.NotifyConsultDeductVo;
import com.tormeria.sysinfocloudcommon.vo.medical.InsertTagsRecordVo;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.ObjectUtils;

/**
 * Spring singleton: its fields hold only injected collaborators and a constant, so each request's
 * data travels through method parameters and locally built entities.
 */
@Component
public class OrderCheckService implements com.tormeria.onlineoutpatient.core.business.createorder.service.CreateOrder {
    private static final Logger log = LoggerFactory.getLogger(OrderCheckService.class);
    @Autowired
    private DoctorWorkingServiceClient doctorWorkingServiceClient;
    @Autowired
    private BaseInquiryOrderServiceImpl baseInquiryOrderService;
    @Resource
    private BaseInquiryServiceConfigServiceImpl baseService;
    @Autowired
    private ScheduleRecordMapper scheduleRecordMapper;
    @Autowired
    private OrderMapper orderMapper;
    @Autowired
    private ProjProperties projProperties;
    @Autowired
    private InternetHospitalDetailInfoService internetHospitalDetailInfoService;
    @Autowired
    private AdmissionMapper admissionMapper;
    @Autowired
    private PayAsyncService payAsyncService;
    @Autowired
    private OrderSender orderSender;
    @Autowired
    private RedisUtil redisUtil;
    @Autowired
    private BaseInquiryAdmissionServiceImpl baseInquiryAdmissionService;
    @Autowired
    private ServicePayBillMapper servicePayBillMapper;

    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;

    @Autowired
    private IMInformService imInformService;
    @Autowired
    AliMedicalInformationSender aliMedicalInformationSender;

    public static final String CODE ="1";

    @Autowired
    private MobileBenefitPackageService mobileBenefitPackageService;

    @Autowired
    private GnHisManagerService gnHisManagerService;

    @Resource
    private PatientMapper patientMapper;

    /**
     * Entry point for a consultation request. It never creates a second order while the latest
     * order for the same doctor, hospital, patient and service type is unpaid or its admission is
     * still active.
     */
    public BaseResponse<ImmediateConsultationVo> orderCheck(ImmediateConsultationDTO immediateConsultationDTO) {
        // Only mobile-package requests that carry a benefit phone are screened. Remaining quota is
        // timeLimit minus used: timeLimit 3 with used 3 gives 0 and is rejected, while used 2
        // leaves 1 and passes.
        if(StringUtils.isNotEmpty(immediateConsultationDTO.getBenefitPhone()) &&
                ChannelCodeEnum.MOBILE_PACKAGE.getValue().equals(immediateConsultationDTO.getSmallProgramSource())) {
            MobileBenefitPackageEntity entity = mobileBenefitPackageService.queryByPhone(immediateConsultationDTO.getBenefitPhone()
            ,immediateConsultationDTO.getActivateOrderId());
            if(ObjectUtils.isEmpty(entity)) {
                return BaseResponse.error("未开通移动权益包服务");
            }
            if(entity.getTimeLimit()-entity.getUsed()<=0){
                return BaseResponse.error("移动服务包服务次数已用完");
            }
        }
        // Any non-success answer from the doctor service check, whatever its reason, becomes the
        // same generic error.
        BaseResponse<Boolean> baseResponse = doctorServiceCheck(immediateConsultationDTO);
        if(!baseResponse.isSuccess()){
            return BaseResponse.error("医生服务查询失败");
        }
        // Newest order for this doctor, hospital, patient and service type, ignoring cancelled and
        // expired ones; null means there is no prior order to reuse.
        OrderEntity order = getRecentOrder(immediateConsultationDTO);
        if (order == null) {
            insertTagsRecord(immediateConsultationDTO);
            return createOrder(immediateConsultationDTO);
        } else {
            log.info("患者最新的订单：{}", order.toString());
            // An unpaid order is returned as is, with its existing sequences and amount, so the
            // client can pay it instead of creating another order.
            if (OrderStatusEnum.TOPAY.getValue().equals(order.getStatus())) {
                log.info("处理未支付订单：{}", order.toString());
                ImmediateConsultationVo vo = new ImmediateConsultationVo();
                vo.setType(ImmediateConsultationVoTypeEnum.TOPAY.getValue()); //订单未支付
                vo.setDealSeq(order.getDealSeq());
                vo.setMerchantSeq(order.getMerchantId()); //合作商户单号
                vo.setOrderSeq(order.getOrderSeq());
                vo.setXCreateTime(order.getXCreateTime());
                vo.setPayAmount(order.getPayAmount());
                vo.setOrderId(order.getXId());
                if(null != order.getScheduleDate()){
                    // Schedule fields are copied only for scheduled orders; the date is rendered
                    // as yyyy-MM-dd to match the format createOrder parses.
                    vo.setScheduleDate(DateUtils.dateToString(order.getScheduleDate(),"yyyy-MM-dd"));
                    vo.setScheduleStartTime(order.getScheduleStartTime());
                    vo.setScheduleEndTime(order.getScheduleEndTime());
                }
                // The doctor's current configured price is returned as payPrice, while price and
                // payAmount come from the stored order, so the two can differ if the configuration
                // changed.
                InquiryServiceConfigEntity doctorServiceDetail = getDoctorServiceDetail(immediateConsultationDTO);
                if(doctorServiceDetail == null){
                    return BaseResponse.error("医生信息获取失败");
                }
                vo.setPayPrice(doctorServiceDetail.getPrice());
                vo.setHospitalName(immediateConsultationDTO.getHospitalName());
                vo.setDeptName(immediateConsultationDTO.getDeptName());
                vo.setDocName(immediateConsultationDTO.getDoctorName());
                vo.setPrice(order.getPrice());
                //更新病历id
                OrderEntity orderEntity = new OrderEntity();
                orderEntity.setXId(order.getXId());
                orderEntity.setMedicalRecordId(immediateConsultationDTO.getMedicalRecordId());
                orderMapper.updateById(orderEntity);
                // The admission tied to the unpaid order, if there is one, gets the same medical
                // record id so order and admission stay aligned.
                AdmissionEntity admissionEntity = admissionMapper.queryAdmByOrderId(order.getXId());
                if(null != admissionEntity){
                    AdmissionEntity adm = new AdmissionEntity();
                    adm.setXId(admissionEntity.getXId());
                    adm.setMedicalRecordId(immediateConsultationDTO.getMedicalRecordId());
                    admissionMapper.update(adm);
                }
                insertTagsRecord(immediateConsultationDTO);
                return BaseResponse.success(vo);
            }
        }
        // Reached only when the latest order exists and is not to-pay; the order's hospital id is
        // matched against the admission's organ id.
        AdmissionEntity admission = getAdmissionByHospitalIdAndOrderId(order.getHospitalId(), order.getXId());
        log.info("下单查询到就诊记录:"+JSON.toJSONString(admission));
        if (admission == null) {
            insertTagsRecord(immediateConsultationDTO);
            return createOrder(immediateConsultationDTO);
        } else {
            // Only waiting-admission, to-be-received and in-consultation admissions block a new
            // order; any other status is treated as a finished consultation and a fresh order is
            // created.
            boolean isWaitAdmission = AdmissionStatusEnum.WAIT_ADMISSION.getValue().equals(admission.getStatus());
            boolean inConsult =  AdmissionStatusEnum.IN_CONSULTATION.getValue().equals(admission.getStatus());
            boolean toBeReceive = AdmissionStatusEnum.TO_BE_RECEIVED.getValue().equals(admission.getStatus());
            if (!inConsult && !toBeReceive && !isWaitAdmission) {
                insertTagsRecord(immediateConsultationDTO);
                return createOrder(immediateConsultationDTO);
            } else {
                // The active admission's id is returned so the client can rejoin that
                // consultation.
                ImmediateConsultationVo vo = new ImmediateConsultationVo();
                vo.setType(ImmediateConsultationVoTypeEnum.IN_CONSULTATION.getValue());
                vo.setAdmId(admission.getXId());
                insertTagsRecord(immediateConsultationDTO);
                return BaseResponse.success(vo);
            }
        }
    }

    /**
     * Maps servType to the HOS or NOS service code, leaving an empty string for any other type.
     * deptId, doctorId and organId must be numeric strings, because Long.parseLong throws
     * NumberFormatException on null or non-digit input.
     */
    private BaseResponse<Boolean> doctorServiceCheck(ImmediateConsultationDTO immediateConsultationDTO) {
        String serviceCode="";
        if(ServiceTypeEnum.HOS.getValue().equals(immediateConsultationDTO.getServType())){
             serviceCode = ServiceTypeEnum.HOS.getCode();
        }
        if(ServiceTypeEnum.NOS.getValue().equals(immediateConsultationDTO.getServType())){
            serviceCode = ServiceTypeEnum.NOS.getCode();
        }
        ServiceCheckReqVo serviceCheckReqVo = new ServiceCheckReqVo();
        serviceCheckReqVo.setDeptId(Long.parseLong(immediateConsultationDTO.getDeptId()));
        serviceCheckReqVo.setDoctorId(Long.parseLong(immediateConsultationDTO.getDoctorId()));
        serviceCheckReqVo.setOrganId(Long.parseLong(immediateConsultationDTO.getOrganId()));
        serviceCheckReqVo.setServiceCode(serviceCode);
        log.info("医生校验入参"+JSON.toJSONString(serviceCheckReqVo));
        return doctorWorkingServiceClient.checkDoctorServiceByCode(serviceCheckReqVo);
    }

    /**
     * The probe entity's non-null fields become equality conditions, so the query matches on organ
     * id and order id only.
     */
    private AdmissionEntity getAdmissionByHospitalIdAndOrderId(String hospitalId, String orderId) {
        QueryWrapper<AdmissionEntity> queryWrapperAdmissionEntity = new QueryWrapper<>();
        AdmissionEntity admissionEntity = new AdmissionEntity();
        admissionEntity.setOrganId(hospitalId);
        admissionEntity.setOrderId(orderId);
        queryWrapperAdmissionEntity.setEntity(admissionEntity);
        log.info("就诊记录入参{}", JSON.toJSONString(admissionEntity));
        return baseInquiryAdmissionService.getOne(queryWrapperAdmissionEntity);
    }

    /**
     * Probe fields become equality conditions, and notIn drops cancelled and expired orders.
     * last() appends "limit 1" to the very end of the SQL, so despite the call order the limit
     * follows the descending x_create_time sort and returns the newest order.
     */
    private OrderEntity getRecentOrder(ImmediateConsultationDTO immediateConsultationDTO) {
        QueryWrapper<OrderEntity> queryWrapperOrderEntity = new QueryWrapper<>();
        OrderEntity orderEntity = new OrderEntity();
        orderEntity.setDoctorId(immediateConsultationDTO.getDoctorId());
        orderEntity.setHospitalId(immediateConsultationDTO.getHospitalId());
        orderEntity.setPatientId(immediateConsultationDTO.getPatientId());
        orderEntity.setServType(immediateConsultationDTO.getServType());
        queryWrapperOrderEntity.setEntity(orderEntity);
        queryWrapperOrderEntity.notIn("status",OrderStatusEnum.CANCEL.getValue(),OrderStatusEnum.EXPIRED.getValue());
        queryWrapperOrderEntity.last("limit 1")
                .orderByDesc("x_create_time");
        log.info("查订单入参{}", JSON.toJSONString(orderEntity));
        return baseInquiryOrderService.getOne(queryWrapperOrderEntity);
    }

    /**
     * Only NOS and HOS set a service code. For any other servType the code stays null and is left
     * out of the equality conditions, so any of the doctor's services in that organ and department
     * may match. "limit 1" then keeps the first row.
     */
    private InquiryServiceConfigEntity getDoctorServiceDetail(ImmediateConsultationDTO immediateConsultationDTO) {
        QueryWrapper<InquiryServiceConfigEntity> queryWrapper = new QueryWrapper<>();
        InquiryServiceConfigEntity wrapperEntity = new InquiryServiceConfigEntity();
        wrapperEntity.setDoctorId(immediateConsultationDTO.getDoctorId());
        wrapperEntity.setOrganId(immediateConsultationDTO.getOrganId());
        wrapperEntity.setDeptId(Long.parseLong(immediateConsultationDTO.getDeptId()));
        if(ServiceTypeEnum.NOS.getValue().equals(immediateConsultationDTO.getServType())){
            wrapperEntity.setServiceCode(ServiceTypeEnum.NOS.getCode());
        }
        if(ServiceTypeEnum.HOS.getValue().equals(immediateConsultationDTO.getServType())){
            wrapperEntity.setServiceCode(ServiceTypeEnum.HOS.getCode());
        }
        queryWrapper.setEntity(wrapperEntity);
        queryWrapper.last("limit 1");
        log.info("获取医生信息入参{}", JSON.toJSONString(wrapperEntity));
        InquiryServiceConfigEntity inquiryServiceConfigEntity = baseService.getOne(queryWrapper);
        log.info("获取医生信息出参{}", JSON.toJSONString(inquiryServiceConfigEntity));
        return inquiryServiceConfigEntity;
    }

    /**
     * scheduleId must parse as a long, or Long.valueOf throws NumberFormatException; selectOne
     * returns null when no slot matches.
     */
    private ScheduleRecordEntity getScheduleById(String scheduleId) {
        QueryWrapper<ScheduleRecordEntity> objectQueryWrapper = new QueryWrapper<>();
        ScheduleRecordEntity scheduleRecordEntity = new ScheduleRecordEntity();
        scheduleRecordEntity.setId(Long.valueOf(scheduleId));
        objectQueryWrapper.setEntity(scheduleRecordEntity);
        ScheduleRecordEntity scheduleRecord = scheduleRecordMapper.selectOne(objectQueryWrapper);
        log.info("排班信息{}", JSON.toJSONString(scheduleRecord));
        return scheduleRecord;
    }

    /**
     * Null when the detail service finds no internet hospital; createOrder then leaves the order's
     * app code unset.
     */
    private String getAppCode(String hospitalId) {
        InternetHospitalEntity internetHospitalEntity = internetHospitalDetailInfoService.getInternetHospitalInfo(hospitalId, projProperties.getInternetHospitalUrl());
        if (null == internetHospitalEntity) {
            return null;
        }
        return internetHospitalEntity.getAppCode();
    }

    public BaseResponse<ImmediateConsultationVo> createOrder(ImmediateConsultationDTO immediateConsultationDTO) {
        /** 判断医生设置(当日推单上限)是否可用**/
        BaseResponse<InquiryServiceConfigEntity> inquiryServiceBaseResponse = doctorUseCheck(immediateConsultationDTO);
        // Capacity or configuration failures from doctorUseCheck are passed on with their own
        // message before anything is written.
        if(!inquiryServiceBaseResponse.isSuccess()){
           return BaseResponse.error(inquiryServiceBaseResponse.getMsg());
        }
        InquiryServiceConfigEntity serviceConfig = inquiryServiceBaseResponse.getData();
        BigDecimal doctorPrice = serviceConfig.getPrice();
        //创建新订单
        String serviceName = ServiceTypeEnum.getDesc(immediateConsultationDTO.getServType());
        OrderEntity orderEntity = new OrderEntity();
        ImmediateConsultationVo responseDTO = new ImmediateConsultationVo();
        responseDTO.setType(ImmediateConsultationVoTypeEnum.OK.getValue());
        // Properties whose names and types match are copied from the request. The setters below
        // then fill the fields that differ in name or type, such as idCard from idcard and the
        // Long deptId.
        BeanUtils.copyProperties(immediateConsultationDTO, orderEntity);
        orderEntity.setPayMethod(ChannelCodeEnum.getValue(immediateConsultationDTO.getSmallProgramSource()));
        orderEntity.setServTime(serviceConfig.getServTime());
        orderEntity.setTotalNum(serviceConfig.getNumLimit());
        orderEntity.setXVersion(0L);
        // This uuid is both the order id and the id carried by every delayed order task sent later
        // for this order.
        String uuid = UUIDUtil.generateViewId();
        orderEntity.setXId(uuid);
        // An app code supplied with the request wins; otherwise it is looked up by hospital id and
        // set only when the lookup returns a non-blank value.
        if(StringUtils.isBlank(immediateConsultationDTO.getAppCode())){
            String appCode = getAppCode(immediateConsultationDTO.getHospitalId());
            if(StringUtils.isNotBlank(appCode)){
                orderEntity.setAppCode(appCode);
            }
        }else{
            orderEntity.setAppCode(immediateConsultationDTO.getAppCode());
        }

        if(immediateConsultationDTO.getDeptId() != null){
            orderEntity.setDeptId(Long.valueOf(immediateConsultationDTO.getDeptId()));
        }
        orderEntity.setPayAmount(doctorPrice);
        // orderSeq and dealSeq are separate generated ids; the paid path later copies them into
        // the pay bill as outTradeNo and dealTradeNo.
        orderEntity.setOrderSeq(UUIDUtil.generateViewId());
        orderEntity.setIdCard(immediateConsultationDTO.getIdcard());
        orderEntity.setDealSeq(UUIDUtil.generateViewId());
        // Schedule fields are filled only when both date and id are present. The date must parse
        // as yyyy-MM-dd, or the request is rejected before any write.
        if(StringUtils.isNotEmpty(immediateConsultationDTO.getScheduleDate())
                && StringUtils.isNotEmpty(immediateConsultationDTO.getScheduleId())){
            Date date = stringToDate(immediateConsultationDTO);
            if(null == date){
                return BaseResponse.error("排班日期格式错误");
            }
            ScheduleRecordEntity scheduleById = getScheduleById(immediateConsultationDTO.getScheduleId());
            orderEntity.setScheduleStartTime(scheduleById.getStartTime());
            orderEntity.setScheduleEndTime(scheduleById.getEndTime());
            orderEntity.setScheduleDate(date);
            responseDTO.setScheduleStartTime(orderEntity.getScheduleStartTime());
            responseDTO.setScheduleEndTime(orderEntity.getScheduleEndTime());
            responseDTO.setScheduleDate(immediateConsultationDTO.getScheduleDate());
        }

        responseDTO.setDealSeq(orderEntity.getDealSeq());
        responseDTO.setOrderSeq(orderEntity.getOrderSeq());
        responseDTO.setXCreateTime(orderEntity.getXCreateTime());
        responseDTO.setServiceName(serviceName);
        responseDTO.setPayAmount(orderEntity.getPayAmount());
        responseDTO.setPayPrice(doctorPrice);
        responseDTO.setHospitalName(orderEntity.getHospitalName());
        responseDTO.setDeptName(orderEntity.getDeptName());
        responseDTO.setDocName(orderEntity.getDoctorName());
        //创建就诊记录
        AdmissionEntity admissionEntity = createAdmissionEntity(orderEntity, immediateConsultationDTO);
        log.info("admissionEntity:{}",JSON.toJSONString(admissionEntity));
        responseDTO.setAdmId(admissionEntity.getXId());
        // 1 marks a test doctor's order and null marks a normal one; the flag must be set before
        // the insert below to be stored.
        Integer isTestOrder = getIsTestOrder(orderEntity);
        orderEntity.setIsTestOrder(isTestOrder);
        //保存支付流水
        ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
        servicePayBillEntity.setId(UUIDUtil.getUUID());
        if(StringUtils.isNotEmpty(orderEntity.getTotCost()) || doctorPrice.compareTo(BigDecimal.ZERO) != 0) {
            orderEntity.setBillPayId(servicePayBillEntity.getId());
        }
        log.info("新增订单入参:"+ JSON.toJSONString(orderEntity));
        // The order row is written before the path is chosen, so every later failure that returns
        // an error must delete it.
        orderMapper.insert(orderEntity);

        // For GNYFY NOS orders the hospital must lock the order first; a failed lock deletes the
        // just-inserted order and returns the hospital's message.
        if(Objects.equals(orderEntity.getAppCode(),"GNYFY") && Objects.equals(orderEntity.getServType(),ServiceTypeEnum.NOS.getValue())){
            BaseResponse<InsertPatientMedicalRecordVO> gnLockResponse = gnHisManagerService.gnLockOrder(orderEntity);
            if(!gnLockResponse.isSuccess()){
                orderMapper.deleteById(orderEntity.getXId());
                return BaseResponse.error(gnLockResponse.getMsg());
            }
        }
        responseDTO.setOrderId(orderEntity.getXId());
        // && binds tighter than ||, so this means (no totCost and price zero) or a benefit-package
        // order with quota left. A price of 30 with remaining package quota therefore also takes
        // the zero-cost path, with totCost "0" and payAmount 0.
        if((StringUtils.isEmpty(orderEntity.getTotCost())) && doctorPrice.compareTo(BigDecimal.ZERO) == 0 || isBenefitPackageOrder(immediateConsultationDTO)) {
            log.info("0原订单新增");
            orderEntity.setTotCost("0");
            orderEntity.setPayAmount(new BigDecimal("0"));
            zeroOrderCreate(orderEntity,admissionEntity,immediateConsultationDTO,uuid,servicePayBillEntity);
            // The event is published only after zeroOrderCreate has stored the paid order and its
            // admission.
            aliMedicalInformationSender.sendOrderInformationData(new DoctorMessageEventsVo(orderEntity.getXId(),orderEntity.getAppCode()));
            return BaseResponse.success(responseDTO);
        } else {

            servicePayBillEntity.setAppCode(orderEntity.getAppCode());
            servicePayBillEntity.setCreateTime(new Date());
            servicePayBillEntity.setUpdateTime(new Date());
            QueryWrapper queryWrapper = new QueryWrapper();
            ServiceMerchantConfigEntity entity = new ServiceMerchantConfigEntity();
            entity.setAppCode(orderEntity.getAppCode());
            // HEK requests use a fixed biz system sequence, and all others use the service type's
            // code. The payment config must also match app code, hospital and pay method.
            if ("HEK".equals(immediateConsultationDTO.getSmallProgramSource())){
                entity.setBizSysSeq("ZHJYJF");
            } else {
                entity.setBizSysSeq(ServiceTypeEnum.getCode(orderEntity.getServType()));
            }
            entity.setHospitalId(orderEntity.getHospitalId());
            entity.setApplyName(orderEntity.getPayMethod());
            queryWrapper.setEntity(entity);
            log.info("查询支付配置表入参:{}"+entity.toString());
            ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectOne(queryWrapper);
            if(null == serviceMerchantConfigEntity){
                // With no payment config the order row is deleted; no bill or admission has been
                // written yet, so nothing else needs undoing.
                orderMapper.deleteById(orderEntity.getXId());
                return BaseResponse.error("未查询到支付配置");
            }
            log.info("查询支付配置表出参serviceMerchantConfigEntity:{}"+serviceMerchantConfigEntity.toString());
            servicePayBillEntity.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
            servicePayBillEntity.setDealAmount(doctorPrice);
            servicePayBillEntity.setGoodsInfo(projProperties.getProductInfo());
            servicePayBillEntity.setOrderAmount(doctorPrice);
            servicePayBillEntity.setOrganId(orderEntity.getOrganId());
            servicePayBillEntity.setPayChannel(orderEntity.getPayMethod());
            // Joined with underscores from the app code, StringUtil.toFirstChar of the hospital
            // name and the service type code.
            String serviceCode = orderEntity.getAppCode() + "_" + StringUtil.toFirstChar(orderEntity.getHospitalName()) + "_" + ServiceTypeEnum.getCode(orderEntity.getServType());
            servicePayBillEntity.setServiceCode(serviceCode);
            servicePayBillEntity.setStatus(PayBillStatusEnum.TOPAY.getValue());
            servicePayBillEntity.setOrganName(StringUtil.toFirstChar(orderEntity.getHospitalName()));
            servicePayBillEntity.setWorkServiceCode(ServiceTypeEnum.getCode(orderEntity.getServType()));
            servicePayBillEntity.setOutTradeNo(orderEntity.getOrderSeq());
            servicePayBillEntity.setDealTradeNo(orderEntity.getDealSeq());

            // The bill is inserted in to-pay status before the order status is updated, so the
            // bill exists once the order shows as to-pay.
            servicePayBillMapper.insert(servicePayBillEntity);

            orderEntity.setStatus(OrderStatusEnum.TOPAY.getValue());
            admissionEntity.setStatus(0);
            log.info("非0元订单新增创建订单参数：{}", JSON.toJSONString(orderEntity));
            orderEntity.setXId(orderEntity.getXId());
            // Any source other than WX, HEK included, is stored as ZFB on this path.
            String source = Objects.equals("WX", immediateConsultationDTO.getSmallProgramSource()) ? "WX" : "ZFB";
            orderMapper.updateSmallProgramSource(orderEntity.getXId(),source);
            baseInquiryOrderService.updateById(orderEntity);
            log.info("非0新增创建就诊参数：" + admissionEntity.toString());
            // The admission row is inserted only here, after the order and bill are stored.
            admissionMapper.insertAdvisoryRecord(admissionEntity);
            /*** 排班号源处理 ***/
            if(StringUtils.isNotEmpty(orderEntity.getScheduleId())){
                ScheduleRecordEntity scheduleById = getScheduleById(orderEntity.getScheduleId());
                if(null != scheduleById){
                    scheduleRecordMapper.reduceAvailableCount(scheduleById.getId());
                }
            }
            aliMedicalInformationSender.sendOrderInformationData(new DoctorMessageEventsVo(orderEntity.getXId(),orderEntity.getAppCode()));
            OrderTaskVo orderTaskVo1 = new OrderTaskVo();
            orderTaskVo1.setType(1);
            orderTaskVo1.setId(uuid);
            // Type 1 delayed task for the paid order, keyed by the order id.
            orderSender.sendDelay(orderTaskVo1);
            //创建IM会话
            payAsyncService.createImSession(orderEntity, admissionEntity);
            return BaseResponse.success(responseDTO);
        }
    }

    /**
     * Repeats orderCheck's package test with a fresh query; true only when the package exists and
     * timeLimit minus used is above zero.
     */
    private boolean isBenefitPackageOrder(ImmediateConsultationDTO immediateConsultationDTO) {
        if (StringUtils.isEmpty(immediateConsultationDTO.getBenefitPhone())
                || !ChannelCodeEnum.MOBILE_PACKAGE.getValue().equals(immediateConsultationDTO.getSmallProgramSource())) {
            return false;
        }
        MobileBenefitPackageEntity entity = mobileBenefitPackageService.queryByPhone(immediateConsultationDTO.getBenefitPhone()
                ,immediateConsultationDTO.getActivateOrderId());
        return !ObjectUtils.isEmpty(entity) && entity.getTimeLimit()-entity.getUsed() > 0;
    }

    /**
     * Returns 1 when the doctor name exactly equals any entry of the comma-separated list, and
     * null (not 0) otherwise. Repeated entries change nothing, and a null doctor name never
     * matches.
     */
    private Integer getIsTestOrder(OrderEntity orderEntity) {
        Integer isTestOrder = null;
        String testDoctorNames="示例医生01,示例医生02,示例医生03,示例医生04,示例医生05,示例医生06,示例医生07,示例医生08,示例医生09,示例医生10,示例医生11,示例医生12,示例医生13,示例医生14,示例医生15,示例医生16,示例医生17,示例医生18,示例医生19,示例医生20,示例医生21,示例医生22,示例医生23,示例医生24,示例医生25,示例医生26,示例医生27,示例医生28,示例医生29,示例医生30,示例医生31,示例医生32,示例医生33,示例医生34,示例医生35,示例医生36,示例医生17,示例医生37,示例医生38,示例医生39,示例医生26,示例医生40,示例医生21,示例医生41,示例医生22,示例医生16,示例医生17,示例医生27,示例医生42,示例医生43,示例医生36,示例医生44,示例医生45,示例医生25,示例医生46,示例医生47,示例医生48,示例医生49,示例医生50,示例医生51,示例医生52,示例医生53,示例医生54,示例医生55,示例医生56,示例医生57,示例医生20,示例医生58,测试,示例医生59,示例医生17,示例医生26,示例医生10,示例医生43,示例医生60,示例医生61,示例医生62,示例医生63,示例医生64,示例医生65,示例医生66,示例医生67,示例医生68,示例医生69,示例医生58,示例医生70,示例医生71,示例医生72,示例医生73,示例医生74,示例医生75,示例医生76,示例医生77,示例医生21,示例医生40,示例医生41,示例医生22,示例医生16,示例医生27,示例医生42,示例医生36,示例医生44,示例医生45,示例医生25,示例医生46,示例医生47,示例医生48,示例医生49,示例医生50,示例医生51,示例医生52,示例医生53,示例医生54,示例医生55,示例医生56,示例医生57,示例医生20,测试,示例医生78,CS示例医生26,CS示例医生40,CS示例医生21,CS示例医生41,CS示例医生22,CS示例医生16,CS示例医生17,CS示例医生27,CS示例医生42,CS示例医生43,CS示例医生36,CS示例医生44,CS示例医生45,CS示例医生25,CS示例医生46,CS示例医生47,CS示例医生48,CS示例医生49,CS示例医生50,CS示例医生51,CS示例医生52,CS示例医生53,CS示例医生54,CS示例医生55,CS示例医生56,CS示例医生57,CS示例医生20,CS示例医生58,CS测试,CS示例医生59,CS示例医生17,CS示例医生26,CS示例医生10,CS示例医生43,CS示例医生60,CS示例医生61,CS示例医生62,CS示例医生63,CS示例医生64,CS示例医生65,CS示例医生66,CS示例医生67,CS示例医生68,CS示例医生69,CS示例医生58,CS示例医生70,CS示例医生71,CS示例医生72,CS示例医生73,CS示例医生74,CS示例医生75,CS示例医生76,CS示例医生77,CS示例医生21,CS示例医生40,CS示例医生41,CS示例医生22,CS示例医生16,CS示例医生27,CS示例医生42,CS示例医生36,CS示例医生44,CS示例医生45,CS示例医生25,CS示例医生46,CS示例医生47,CS示例医生48,CS示例医生49,CS示例医生50,CS示例医生51,CS示例医生52,CS示例医生53,CS示例医生54,CS示例医生55,CS示例医生56,CS示例医生57,CS示例医生20,CS测试,CS示例医生78,示例医生22_9,ZS示例医生22,示例医生79,ZS示例医生26,测试医生,测试药师,demo测试,示例医生80,药师测试,ZS示例医生27,ZS示例医生16,示例医生81,示例医生82,zs示例医生22,运营测试医生,示例医生83";

        List<String> list = Arrays.asList(testDoctorNames.split(","));
        for (String testDoctorName : list) {
            if(testDoctorName.equals(orderEntity.getDoctorName())){
                isTestOrder = 1;
            }
        }
        return isTestOrder;
    }

    /**
     * Returns null after printing the stack trace when the text does not parse as yyyy-MM-dd;
     * createOrder turns that null into a date-format error.
     */
    private Date stringToDate(ImmediateConsultationDTO immediateConsultationDTO) {
        Date date = null;
        try {
            date = DateUtils.strToDate(immediateConsultationDTO.getScheduleDate(),"yyyy-MM-dd");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
    /**
     * 医生当日推单服务判断
     */

    private BaseResponse<InquiryServiceConfigEntity> doctorUseCheck(ImmediateConsultationDTO immediateConsultationDTO) {
        // A missing service configuration fails the request before any capacity check.
        InquiryServiceConfigEntity serviceConfig = getDoctorServiceDetail(immediateConsultationDTO);
        if(serviceConfig == null){
            return BaseResponse.error("医生信息获取失败");
        }
        //判断号源是否还有
        if(StringUtils.isEmpty(immediateConsultationDTO.getScheduleDate())
                && StringUtils.isEmpty(immediateConsultationDTO.getScheduleId())){
            String scheduleDate = DateUtils.dateToSimpleString(new Date());
            //判断当日推单服务是否可用
            Integer orderCount = orderMapper.countDoctorTodayOrders(immediateConsultationDTO.getDoctorId(),
                    immediateConsultationDTO.getOrganId(), scheduleDate,immediateConsultationDTO.getServType());
            // A daily limit of -1 means unlimited. With a limit of 5, a count of 5 is rejected and
            // a count of 4 passes.
            if(orderCount>=serviceConfig.getDailyLimit() && -1 != serviceConfig.getDailyLimit()){
                return BaseResponse.error("医生当日服务已达上限");
            }
        } else {
            // A schedule date without a schedule id is rejected; an id alone is accepted and
            // checked against the slot.
            if(StringUtils.isEmpty(immediateConsultationDTO.getScheduleId())){
                return BaseResponse.error("排班信息不能为空");
            }
            ScheduleRecordEntity scheduleById = getScheduleById(immediateConsultationDTO.getScheduleId());
            if(null == scheduleById){
                return BaseResponse.error("排班信息不存在");
            }
            // A slot with zero or negative available count is full.
            if(scheduleById.getAvailableCount()<=0){
                return BaseResponse.error("医生当日服务已达上限");
            }
        }
        return BaseResponse.success(serviceConfig);
    }

    private void zeroOrderCreate(OrderEntity orderEntity, AdmissionEntity admissionEntity,
                                 ImmediateConsultationDTO immediateConsultationDTO,
                                 String uuid, ServicePayBillEntity servicePayBillEntity) {
        MobileBenefitPackageEntity entity = null;
        // Defaults the stored source to WX or ZFB; a mobile-package request overrides it below.
        String source = Objects.equals("WX",immediateConsultationDTO.getSmallProgramSource()) ? "WX":"ZFB";
        // Re-reads the package; the entity stays null for other requests, which skips the package
        // bookkeeping at the end.
        if(StringUtils.isNotEmpty(immediateConsultationDTO.getBenefitPhone()) &&
                ChannelCodeEnum.MOBILE_PACKAGE.getValue().equals(immediateConsultationDTO.getSmallProgramSource())) {
            entity = mobileBenefitPackageService.queryByPhone(immediateConsultationDTO.getBenefitPhone()
                    ,immediateConsultationDTO.getActivateOrderId());
            orderEntity.setPayMethod(ChannelCodeEnum.MOBILE_PACKAGE.getValue());
            source = ChannelCodeEnum.MOBILE_PACKAGE.getValue();
        } else {
            orderEntity.setPayMethod(ChannelCodeEnum.NOPAY.getValue());
        }
        // Marks the order paid now. updateById also stores the totCost "0" and payAmount 0 the
        // caller set in memory.
        orderEntity.setPaymentTime(new Date());
        orderEntity.setStatus(OrderStatusEnum.PAID.getValue());
        orderEntity.setXId(orderEntity.getXId());
        log.info("0元新增order入参:"+orderEntity.toString());
        orderMapper.updateById(orderEntity);
        log.info("0元新增order成功出参:"+orderEntity.toString());
        orderMapper.updateSmallProgramSource(orderEntity.getXId(),source);
        // A scheduled admission waits for its slot and expires at the slot's end. Otherwise it is
        // immediately to be received, with its end time from DateUtils.getDateAfter on the current
        // time with 1.
        if(StringUtils.isNotEmpty(orderEntity.getScheduleId())){
            log.info("排班0元新增");
            admissionEntity.setStatus(AdmissionStatusEnum.WAIT_ADMISSION.getValue());
            Date scheduleDate = orderEntity.getScheduleDate();
            String scheduleDateStr = DateUtils.dateToSimpleString(scheduleDate);
            String scheduleEndTime = orderEntity.getScheduleEndTime();
            // The schedule day text, a space, the end time and ":00" are joined, so an end time of
            // 17:30 becomes "<day> 17:30:00" before parsing.
            String newDateTimeStr = scheduleDateStr + " " + scheduleEndTime + ":00";
            Date expirationDateTime = DateUtils.stringToFullDate(newDateTimeStr);
            admissionEntity.setEndTime(expirationDateTime);
        } else {
            log.info("非排班0元新增");
            admissionEntity.setEndTime(DateUtils.getDateAfter(new Date(), 1));
            admissionEntity.setConvertWaitTime(new Date());
            admissionEntity.setStatus(AdmissionStatusEnum.TO_BE_RECEIVED.getValue());
        }
        if(!ObjectUtils.isEmpty(entity)) {
            admissionEntity.setPackageId(entity.getOrderId());
        }
        log.info("admissionEntity{}",JSON.toJSONString(admissionEntity));
        admissionMapper.insertAdvisoryRecord(admissionEntity);
        log.info("0元就诊记录新增成功");
        // The slot is decremented, and delayed tasks of types 3 and 4 are sent, only when both
        // schedule date and id were given; otherwise one type 2 task is sent.
        if(StringUtils.isNotEmpty(immediateConsultationDTO.getScheduleDate())
                && StringUtils.isNotEmpty(immediateConsultationDTO.getScheduleId())){
            ScheduleRecordEntity scheduleById = getScheduleById(immediateConsultationDTO.getScheduleId());
            if(null != scheduleById){
                scheduleRecordMapper.reduceAvailableCount(scheduleById.getId());
            }
            OrderTaskVo orderTaskVo3 = new OrderTaskVo();
            orderTaskVo3.setType(3);
            orderTaskVo3.setId(uuid);
            orderSender.sendDelay(orderTaskVo3);
            OrderTaskVo orderTaskVo4 = new OrderTaskVo();
            orderTaskVo4.setType(4);
            orderTaskVo4.setId(uuid);
            orderSender.sendDelay(orderTaskVo4);
        } else {
            OrderTaskVo orderTaskVo2 = new OrderTaskVo();
            orderTaskVo2.setType(2);
            orderTaskVo2.setId(uuid);
            orderSender.sendDelay(orderTaskVo2);
        }

        //创建IM会话
        payAsyncService.createImSession(orderEntity, admissionEntity);
        //向医生发送消息
        if(orderEntity.getScheduleDate() == null) {
            // Immediate orders notify the doctor through the async task, while scheduled ones send
            // an appointment message keyed by admission id.
            payAsyncService.asyncTask(orderEntity, admissionEntity);
        }else{
            imInformService.makeAnAppiontment(admissionEntity.getXId());
        }
        // Package orders report the consultation, add one to used and report the deduction. With
        // timeLimit 5 and used 2, used becomes 3 and the surplus sent is 2.
        if(!ObjectUtils.isEmpty(entity)) {
            NotifyConsultDataVo notifyConsultDataVo = new NotifyConsultDataVo();
            notifyConsultDataVo.setActivateOrderId(entity.getOrderId());
            notifyConsultDataVo.setConsultOrderNo(admissionEntity.getXId());
            notifyConsultDataVo.setStatus(String.valueOf(admissionEntity.getStatus()));
            notifyConsultDataVo.setProductId(entity.getProductId());
            notifyConsultDataVo.setPatientId(entity.getUserId());
            notifyConsultDataVo.setExpertName(admissionEntity.getDoctorName());
            notifyConsultDataVo.setOrderDate(DateUtils.dateToFullString(orderEntity.getXCreateTime()));
            mobileBenefitPackageService.notifyConsultData(notifyConsultDataVo);
            entity.setUsed(entity.getUsed()+1);
            mobileBenefitPackageService.updateUsedEntity(entity);
            NotifyConsultDeductVo notifyConsultDeductVo = new NotifyConsultDeductVo();
            notifyConsultDeductVo.setActivateOrderId(entity.getOrderId());
            notifyConsultDeductVo.setProductId(entity.getProductId());
            notifyConsultDeductVo.setBizOrderId(admissionEntity.getXId());
            notifyConsultDeductVo.setOperation("1");
            notifyConsultDeductVo.setNum(String.valueOf(entity.getTimeLimit()));
            notifyConsultDeductVo.setSurplusNum(String.valueOf(entity.getTimeLimit()-entity.getUsed()));
            notifyConsultDeductVo.setConsumeNum("1");
            mobileBenefitPackageService.notifyDeduct(notifyConsultDeductVo);
        }
    }
    /**
     * Records that the medical record was used for this department and service type. orderCheck
     * calls it on every path that returns or creates an order, but not on its error returns; an
     * empty response only skips the log line.
     */
    private void insertTagsRecord(ImmediateConsultationDTO immediateConsultationDTO) {
        InsertTagsRecordVo insertTagsRecordVo = new InsertTagsRecordVo();
        insertTagsRecordVo.setDeptId(immediateConsultationDTO.getDeptId());
        insertTagsRecordVo.setHospitalId(immediateConsultationDTO.getHospitalId());
        insertTagsRecordVo.setMedicalRecordId(immediateConsultationDTO.getMedicalRecordId());
        insertTagsRecordVo.setServType(immediateConsultationDTO.getServType());
        String response = internetHospitalDetailInfoService.insertTagsRecord(insertTagsRecordVo);
        if(StringUtils.isEmpty(response)){
            return;
        }
        log.info("下单病例使用记录新增成功");
    }

    /**
     * Copies the order's ids and consultation limits; currentNum starts equal to totalNum and
     * pauseTime at 0. Status is set later by the calling path, and the final id is the UUID set
     * last, which replaces the timestamp.
     */
    private AdmissionEntity createAdmissionEntity(OrderEntity orderInfo, ImmediateConsultationDTO immediateConsultationDTO) {
        AdmissionEntity entity = new AdmissionEntity();
        entity.setXId(String.valueOf(System.currentTimeMillis()));
        entity.setOrganId(orderInfo.getHospitalId());
        entity.setOrderId(orderInfo.getXId());
        entity.setPatientId(orderInfo.getPatientId());
        entity.setDoctorId(orderInfo.getDoctorId());
        entity.setDoctorType(orderInfo.getDoctorType());
        entity.setServType(orderInfo.getServType());
        entity.setMedicalRecordId(orderInfo.getMedicalRecordId());
        entity.setServTime(orderInfo.getServTime());
        entity.setTotalNum(orderInfo.getTotalNum());
        entity.setCurrentNum(orderInfo.getTotalNum());
        entity.setDoctorName(orderInfo.getDoctorName());
        entity.setOrganId(orderInfo.getHospitalId());
        entity.setPauseTime(0L);
        entity.setXId(UUIDUtil.getUUID());
        return entity;
    }
}
