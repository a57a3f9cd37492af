/*
 * Links an external order, identified by a uniqueId, to the online outpatient flow. A medical
 * record is uploaded to a cloud medical service and mirrored locally together with the patient.
 * That record then becomes a zero-amount paid order plus an in-consultation admission with a
 * randomly drawn scheduled doctor, an IM session and delayed and push notifications. The
 * MedicalAdmissionRefEntity row keyed by uniqueId is the state the methods share:
 * insertMedicalRecord creates or repoints it, createOrder requires it and fills in admission, drug
 * and drugstore data, and the query and refund methods read it back. The e-commerce side is
 * reached through signed GET requests that report any failure as BusinessException.
 */
package com.tormeria.onlineoutpatient.core.service.nczk.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.doctoruser.api.pojo.base.dto.doctor.QueryPersonnelInfoReq;
import com.doctoruser.api.pojo.base.vo.doctor.PersonnelInfo;
import com.tormeria.card.client.PatientServiceClient;
import com.tormeria.card.common.vo.PatientInfoReqVO;
import com.tormeria.card.common.vo.PatientInfoRespVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.imforward.client.vo.IMQueryMsgReqVO;
import com.tormeria.imforward.client.vo.IMQueryTargetSdkAccountRspVO;
import com.tormeria.onlineoutpatient.common.vo.inform.IMMsgResultVO;
import com.tormeria.onlineoutpatient.core.common.constants.CommonConstants;
import com.tormeria.onlineoutpatient.core.common.enums.AdmissionStatusEnum;
import com.tormeria.onlineoutpatient.core.common.enums.OrderStatusEnum;
import com.tormeria.onlineoutpatient.core.common.enums.PayChannelEnum;
import com.tormeria.onlineoutpatient.core.common.enums.ServiceTypeEnum;
import com.tormeria.onlineoutpatient.core.common.enums.ZkPatPreOrderStatusEnum;
import com.tormeria.onlineoutpatient.core.common.properties.ProjProperties;
import com.tormeria.onlineoutpatient.core.dao.AdmissionMapper;
import com.tormeria.onlineoutpatient.core.dao.InquiryDrugstoreMapper;
import com.tormeria.onlineoutpatient.core.dao.MedicalAdmissionRefMapper;
import com.tormeria.onlineoutpatient.core.dao.OrderMapper;
import com.tormeria.onlineoutpatient.core.dao.PatientMapper;
import com.tormeria.onlineoutpatient.core.dao.PatientMedicalPictureMapper;
import com.tormeria.onlineoutpatient.core.dao.PatientMedicalRecordMapper;
import com.tormeria.onlineoutpatient.core.dao.ScheduleRecordMapper;
import com.tormeria.onlineoutpatient.core.exception.BusinessException;
import com.tormeria.onlineoutpatient.core.model.AdmissionEntity;
import com.tormeria.onlineoutpatient.core.model.InquiryDrugstoreEntity;
import com.tormeria.onlineoutpatient.core.model.MedicalAdmissionRefEntity;
import com.tormeria.onlineoutpatient.core.model.OrderEntity;
import com.tormeria.onlineoutpatient.core.model.PatientEntity;
import com.tormeria.onlineoutpatient.core.model.PatientMedicalRecordEntity;
import com.tormeria.onlineoutpatient.core.model.ScheduleRecordEntity;
import com.tormeria.onlineoutpatient.core.sender.OrderSender;
import com.tormeria.onlineoutpatient.core.service.AdmissionService;
import com.tormeria.onlineoutpatient.core.service.GoEasyPushService;
import com.tormeria.onlineoutpatient.core.service.IMInformService;
import com.tormeria.onlineoutpatient.core.service.ImAccountService;
import com.tormeria.onlineoutpatient.core.service.PatientMedicalPictureService;
import com.tormeria.onlineoutpatient.core.service.PatientMedicalRecordService;
import com.tormeria.onlineoutpatient.core.service.PayAsyncService;
import com.tormeria.onlineoutpatient.core.service.SmallProgramPushService;
import com.tormeria.onlineoutpatient.core.service.client.DoctorInfofeignClient;
import com.tormeria.onlineoutpatient.core.service.client.PatientMedicalFeignClient;
import com.tormeria.onlineoutpatient.core.service.nczk.ZkbgService;
import com.tormeria.onlineoutpatient.core.utils.DateUtils;
import com.tormeria.onlineoutpatient.core.utils.HttpKit;
import com.tormeria.onlineoutpatient.core.utils.IDCardUtil;
import com.tormeria.onlineoutpatient.core.utils.SignUtil;
import com.tormeria.onlineoutpatient.core.utils.id.UUIDUtil;
import com.tormeria.onlineoutpatient.core.vo.DrugReqDto;
import com.tormeria.onlineoutpatient.core.vo.OrderTaskVo;
import com.tormeria.onlineoutpatient.core.vo.nczk.vo.MedicalDetailVo;
import com.tormeria.onlineoutpatient.core.vo.nczk.vo.OnlinePharmaceOrStoreResVo;
import com.tormeria.onlineoutpatient.core.vo.nczk.vo.ZkbgCreateOrderReqVo;
import com.tormeria.onlineoutpatient.core.vo.nczk.vo.ZkbgFindMedicalRecordVo;
import com.tormeria.onlineoutpatient.core.vo.nczk.vo.ZkbgMedicalRecordReqVo;
import com.tormeria.onlineoutpatient.core.vo.nczk.vo.ZkbgQueryImInfoReqVo;
import com.tormeria.onlineoutpatient.core.vo.nczk.vo.ZkbgQueryImInfoResVo;
import com.tormeria.onlineoutpatient.core.vo.nczk.vo.ZkbgRefundVo;
import com.tormeria.sysinfocloudcommon.vo.medical.SavePatientDynamicMedicalReqVo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.util.CollectionUtils;

@Service
public class ZkbgServiceImpl implements ZkbgService {

    private static final Logger log = LoggerFactory.getLogger(ZkbgServiceImpl.class);

    /**
     * Cloud medical client; insertMedical returns the new record id, which this class reuses as
     * the local record's primary key.
     */
    @Autowired
    private PatientMedicalFeignClient patientDynamicMedicalClient;

    @Autowired
    private PatientMedicalRecordMapper patientMedicalRecordMapper;

    @Autowired
    private PatientMedicalPictureService pictureService;

    @Autowired
    private PatientMedicalPictureMapper patientMedicalPictureMapper;

    @Autowired
    private MedicalAdmissionRefMapper medicalAdmissionRefMapper;

    /**
     * Card service client used only to fetch patient identity and contact data before the local
     * patient row is written.
     */
    @Autowired
    private PatientServiceClient patientServiceFeignClient;

    @Autowired
    private PatientMapper patientMapper;

    @Autowired
    private ScheduleRecordMapper scheduleRecordMapper;

    /**
     * Besides inserts, supplies findDoctorIdsBg (doctors to exclude for a patient) and findByAdmId
     * (used by refund to read keepOrder).
     */
    @Autowired
    private OrderMapper orderMapper;

    @Autowired
    private AdmissionMapper admissionMapper;

    @Autowired
    private PayAsyncService payAsyncService;

    /**
     * Receives the delayed task (type 7) that createOrder sends for each new order.
     */
    @Autowired
    private OrderSender orderSender;

    @Autowired
    private IMInformService iMInformService;

    @Autowired
    private PatientMedicalRecordService patientMedicalRecordService;

    @Autowired
    private AdmissionService admissionService;

    @Autowired
    private ImAccountService imAccountService;

    @Autowired
    private DoctorInfofeignClient doctorClient;

    @Autowired
    private GoEasyPushService goEasyPushService;

    @Autowired
    private SmallProgramPushService smallProgramPushService;

    @Autowired
    private InquiryDrugstoreMapper inquiryDrugstoreMapper;
    /**
     * Source of the organ id written on every record, order, admission and drugstore built here,
     * and of the e-commerce base URL and signing credentials.
     */
    @Autowired
    private ProjProperties projProperties;


    /**
     * Success code of the e-commerce API. refund(String) compares it with an integer "code" field,
     * while getDrugList compares its string form with the code of a parsed BaseResponse.
     */
    private static final Integer BG_SUCCESS_CODE = 200;

    /**
     * Sent as appCode on the cloud medical record and on each order created here.
     */
    private static final String ORGAN_CODE = "NCZK";

    /**
     * Written identically onto both the order and the admission in createOrder.
     */
    private static final Integer DOCTOR_TYPE = 1;


    /**
     * Returns the cloud record id on success. The steps run in a fixed order: cloud upload,
     * card-service patient lookup, local patient upsert, local record insert, picture insert, and
     * finally the uniqueId reference upsert. Each failure returns an error immediately, and writes
     * made before that point are not undone here.
     */
    @Override
    public BaseResponse<String> insertMedicalRecord(ZkbgMedicalRecordReqVo param) {
        MedicalDetailVo medicalDetailVo = new MedicalDetailVo();
        // Properties are copied by matching names, and the same JSON is sent as both medicalDetail
        // and medicalUserFills.
        BeanUtils.copyProperties(param, medicalDetailVo);
        String medicalDetail = JSON.toJSONString(medicalDetailVo);

        SavePatientDynamicMedicalReqVo patientDynamicMedical = new SavePatientDynamicMedicalReqVo();
        patientDynamicMedical.setAppCode(ORGAN_CODE);
        patientDynamicMedical.setHospitalId(projProperties.getZkOrganId());
        patientDynamicMedical.setServType(ServiceTypeEnum.NOS.getValue());
        patientDynamicMedical.setPatientId(param.getPatientId());
        patientDynamicMedical.setDescription(param.getConditionDescription());
        patientDynamicMedical.setMedicalDetail(medicalDetail);
        patientDynamicMedical.setMedicalUserFills(medicalDetail);
        // The returned data is the cloud record id. It becomes the XId of the local record and the
        // MedicalRecordId of the reference, so the local and cloud records share one id.
        BaseResponse<String> baseResponse = patientDynamicMedicalClient.insertMedical(patientDynamicMedical);
        log.info("上传病历到云端返回值:{}", JSON.toJSONString(baseResponse));
        // Both the success flag and non-null data are needed. Otherwise the method returns the
        // upload error without writing anything locally.
        if (baseResponse.isSuccess() && !Objects.isNull(baseResponse.getData())) {
            PatientInfoReqVO patientInfoReqVO = new PatientInfoReqVO();
            patientInfoReqVO.setPatientId(param.getPatientId());
            patientInfoReqVO.setHospitalId(projProperties.getZkOrganId());
            // This lookup uses fixed app and channel codes that differ from ORGAN_CODE.
            patientInfoReqVO.setAppCode("BYCS");
            patientInfoReqVO.setChannelCode("DOCTOR_NETINQUIRY");
            BaseResponse<PatientInfoRespVO> response = patientServiceFeignClient.getPatientInfo(patientInfoReqVO);
            log.info("卡服务获取患者信息返回值:{}", JSON.toJSONString(response));
            if (response.isSuccess() && !Objects.isNull(response.getData())) {
                PatientInfoRespVO patientInfoRespVO = response.getData();
                // The patient row is created or refreshed before the record insert, so
                // createOrder's later findOneByPatientId with the same id finds it.
                updatePatientInfo(param, patientInfoRespVO);

                PatientMedicalRecordEntity patientMedicalRecord = new PatientMedicalRecordEntity();
                patientMedicalRecord.setXCreateTime(new Date());
                patientMedicalRecord.setXUpdateTime(new Date());
                patientMedicalRecord.setXVersion(0L);
                patientMedicalRecord.setServType(ServiceTypeEnum.NOS.getValue());
                patientMedicalRecord.setIllnessTime(param.getRegDate());
                patientMedicalRecord.setPatientId(param.getPatientId());
                patientMedicalRecord.setTags(param.getDiagnose());
                patientMedicalRecord.setDescription(param.getConditionDescription());
                // The two flags are joined by string concatenation, so values 1 and 0 give "1,0",
                // and two nulls give "null,null".
                patientMedicalRecord.setVisiteMsg(param.getIsOfflineRecord() + "," + param.getIsUsedDrug());
                patientMedicalRecord.setXId(baseResponse.getData());
                // The card number is stored as the record number, and updatePatientInfo also
                // copies it onto the patient.
                patientMedicalRecord.setMedicalRecordNo(param.getCardNo());
                Integer inserted = patientMedicalRecordMapper.insertPatientMedicalRecord(patientMedicalRecord);
                if (inserted < 1) {
                    return BaseResponse.error("保存病历失败");
                }

                // 病历图片
                if (!CollectionUtils.isEmpty(param.getUploadData())) {
                    List<String> urls = param.getUploadData();
                    boolean saved = pictureService.insertPatientMedicalPicture(urls, patientMedicalRecord.getXId());
                    if (!saved) {
                        return BaseResponse.error("保存病历图片失败");
                    }
                }

                // selectOne expects at most one reference row per uniqueId, since MyBatis rejects
                // multiple results here.
                MedicalAdmissionRefEntity medicalAdmissionRefEntity = medicalAdmissionRefMapper.selectOne(new QueryWrapper<MedicalAdmissionRefEntity>()
                        .lambda().eq(MedicalAdmissionRefEntity::getUniqueId, param.getUniqueId()));
                // A new reference holds only the record id and uniqueId. Its admissionId stays
                // empty until createOrder, which uses that blank value to decide whether to build
                // an order.
                if (Objects.isNull(medicalAdmissionRefEntity)) {
                    log.info("病历不存在新增");
                    MedicalAdmissionRefEntity newRef = new MedicalAdmissionRefEntity();
                    newRef.setMedicalRecordId(patientMedicalRecord.getXId());
                    newRef.setUniqueId(param.getUniqueId());
                    medicalAdmissionRefMapper.insert(newRef);
                    if (inserted < 1) {
                        return BaseResponse.error("保存病历失败");
                    }
                } else {
                    // An existing reference is repointed to the new cloud record id, so a
                    // resubmitted record replaces the one later steps read. An admissionId already
                    // on the row is kept, so createOrder then returns that admission instead of
                    // building another.
                    log.info("病历存在更新");
                    medicalAdmissionRefEntity.setUniqueId(param.getUniqueId());
                    medicalAdmissionRefEntity.setMedicalRecordId(baseResponse.getData());
                    medicalAdmissionRefMapper.updateById(medicalAdmissionRefEntity);
                }
                return BaseResponse.success(baseResponse.getData());
            }
            return BaseResponse.error("获取患者信息失败");
        }
        return BaseResponse.error("上传病历到云端失败");
    }


    /**
     * Runs in one transaction that rolls back on any exception. It is idempotent per uniqueId:
     * once the reference carries an admissionId, that id is returned without new writes. Otherwise
     * it picks a doctor, inserts the order and admission, pulls the drug list, links or creates a
     * drugstore, updates the reference and opens an IM session. Only after that does it queue the
     * delayed task and send best-effort pushes.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResponse<String> createOrder(ZkbgCreateOrderReqVo param) {

        // 查询病历与就诊关联记录
        MedicalAdmissionRefEntity medicalAdmissionRefEntity = medicalAdmissionRefMapper.selectOne(new QueryWrapper<MedicalAdmissionRefEntity>()
                .lambda().eq(MedicalAdmissionRefEntity::getUniqueId, param.getUniqueId()));
        // Precondition: insertMedicalRecord must have run for this uniqueId. Without a reference
        // or a record id, nothing is written.
        if (Objects.isNull(medicalAdmissionRefEntity) || StringUtils.isEmpty(medicalAdmissionRefEntity.getMedicalRecordId())) {
            return BaseResponse.error("未填写病历");
        }
        // Repeated calls after a successful build return the same admission id.
        if (StringUtils.isNotBlank(medicalAdmissionRefEntity.getAdmissionId())) {
            return BaseResponse.success(medicalAdmissionRefEntity.getAdmissionId());
        }

        // 查询病历信息
        PatientMedicalRecordEntity medicalRecordEntity = patientMedicalRecordMapper.findById(medicalAdmissionRefEntity.getMedicalRecordId());
        // 查询患者信息
        PatientEntity patientEntity = patientMapper.findOneByPatientId(medicalRecordEntity.getPatientId());

        // 查询排班医生
        String date = DateUtils.dateToSimpleString(new Date());
        // Candidate schedules depend on today's date string and the current time string, so the
        // pool changes over the day.
        String hourAndSecond = DateUtils.getHourAndSecond();
        // 查询是否有同一个患者，在自服务开了单，但是医生还未接诊的现象
        List<String> doctorIdsBg = orderMapper.findDoctorIdsBg(patientEntity.getUserId());
        // The same schedule query with identical arguments is used by findScheduleDoctor, so that
        // pre-check matches the pool used here.
        List<ScheduleRecordEntity> list = scheduleRecordMapper.selectByDate(projProperties.getZkOrganId(), ServiceTypeEnum.NOS.getValue(), date, 1, hourAndSecond);

        if (!CollectionUtils.isEmpty(doctorIdsBg)) {
            // For example, schedules for doctors A, B and C with an excluded list of [B] leave A
            // and C as candidates.
            list = list.stream().filter(v -> !doctorIdsBg.contains(v.getDoctorId())).collect(Collectors.toList());
        }
        if (CollectionUtils.isEmpty(list)) {
            return BaseResponse.error("当前无排班医生");
        }
        // 获取随机数
        Random random = new Random();
        // nextInt(n) yields 0..n-1, and adding 1 gives 1..n, which get(i - 1) maps back to 0..n-1.
        // With three candidates, a draw of 2 gives i = 3 and picks the third schedule.
        int i = random.nextInt(list.size()) + 1;
        if (i == 0) {
            i++;
        }
        ScheduleRecordEntity scheduleRecordEntity = list.get(i - 1);
        log.info("当前排班的医生:{}", JSON.toJSONString(scheduleRecordEntity));

        // 生成订单
        OrderEntity orderEntity = new OrderEntity();
        // The order id also becomes the admission's orderId and the delayed task's id.
        String orderId = UUIDUtil.generateViewId();
        orderEntity.setXId(orderId);
        // uniqueId is stored as both sequence numbers, which ties the order to the external order.
        orderEntity.setDealSeq(param.getUniqueId());
        orderEntity.setOrderSeq(param.getUniqueId());
        // No payment is taken: the amount is zero and the status starts as PAID, with the payment
        // time set to now.
        orderEntity.setPayMethod(PayChannelEnum.NOPAY.getPayChannel());
        orderEntity.setPayAmount(new BigDecimal(0));
        orderEntity.setStatus(OrderStatusEnum.PAID.getValue());
        orderEntity.setOrganId(projProperties.getZkOrganId());
        orderEntity.setPatientId(medicalRecordEntity.getPatientId());
        orderEntity.setDoctorId(scheduleRecordEntity.getDoctorId());
        orderEntity.setDoctorName(scheduleRecordEntity.getDoctorName());
        orderEntity.setDoctorType(DOCTOR_TYPE);
        orderEntity.setServType(ServiceTypeEnum.NOS.getValue());
        // The same 720 and 999 values are written onto the admission below.
        orderEntity.setServTime(720);
        orderEntity.setTotalNum(999);
        orderEntity.setMedicalRecordId(medicalAdmissionRefEntity.getMedicalRecordId());
        // keepOrder 1 sends these orders down the first branch of refund(ZkbgRefundVo), which
        // handles keepOrder 1, 2 and 3.
        orderEntity.setKeepOrder(1);
        orderEntity.setIdCard(patientEntity.getIdcard());
        orderEntity.setPaymentTime(new Date());
        orderEntity.setScheduleDate(scheduleRecordEntity.getScheduleDate());
        orderEntity.setScheduleId(scheduleRecordEntity.getId().toString());
        // A non-numeric dept id throws NumberFormatException here, before any insert.
        orderEntity.setDeptId(Long.parseLong(scheduleRecordEntity.getDeptId()));
        orderEntity.setDeptName(scheduleRecordEntity.getDeptName());
        orderEntity.setHospitalId(projProperties.getZkOrganId());
        orderEntity.setHospitalName("众康保供");
        orderEntity.setAppCode(ORGAN_CODE);
        orderEntity.setPatientUserId(patientEntity.getUserId());
        log.info("保供新增订单记录:{}", JSON.toJSONString(orderEntity));
        orderMapper.insert(orderEntity);

        // 生成就诊记录
        AdmissionEntity admissionEntity = new AdmissionEntity();
        // The admission id is returned to the caller. It is used as the store code for a newly
        // created drugstore and passed to the IM and push calls.
        String admId = UUIDUtil.getUUID();
        admissionEntity.setXId(admId);
        admissionEntity.setOrderId(orderId);
        admissionEntity.setOrganId(projProperties.getZkOrganId());
        admissionEntity.setPatientId(patientEntity.getXId());
        admissionEntity.setDoctorId(scheduleRecordEntity.getDoctorId());
        admissionEntity.setDoctorType(DOCTOR_TYPE);
        admissionEntity.setServType(ServiceTypeEnum.NOS.getValue());
        admissionEntity.setMedicalRecordId(medicalRecordEntity.getXId());
        admissionEntity.setStartTime(new Date());
        admissionEntity.setReceptionTime(new Date());
        // The admission ends twelve hours after creation, and start and reception are both now.
        admissionEntity.setEndTime(DateUtils.dateAddHours(new Date(), 12));
        admissionEntity.setServTime(720);
        admissionEntity.setTotalNum(999);
        admissionEntity.setCurrentNum(999);
        admissionEntity.setStatus(AdmissionStatusEnum.IN_CONSULTATION.getValue());
        admissionEntity.setReceptionTime(new Date());
        admissionEntity.setDoctorName(scheduleRecordEntity.getDoctorName());
        admissionEntity.setSign("bg");

        log.info("保供新增就诊记录:{}", JSON.toJSONString(admissionEntity));
        admissionMapper.insert(admissionEntity);

        // getDrugList throws BusinessException on any failure. Because of rollbackFor, the order
        // and admission inserted above are then rolled back.
        List<DrugReqDto> drugList = getDrugList(param.getUniqueId());
        log.info("电商返回药品信息:{}", JSON.toJSONString(drugList));
        // Only the first drug's merchant and shop names are used to find a drugstore. An empty
        // list skips the drugstore step and stores "[]" as drugs.
        if (drugList.size() > 0) {
            DrugReqDto drugReqDto = drugList.get(0);
            String drugMerchant = drugReqDto.getDrugMerchant();
            String drugShop = drugReqDto.getDrugShop();
            InquiryDrugstoreEntity inquiryDrugstoreEntity = new InquiryDrugstoreEntity();
            // 以药商、药店名称作为查询条件
            QueryWrapper<InquiryDrugstoreEntity> wrapper = new QueryWrapper<>(inquiryDrugstoreEntity);
            if (StringUtils.isNotEmpty(drugMerchant)) {
                inquiryDrugstoreEntity.setPharmaceuticalCompanyName(drugMerchant);
            }
            if (StringUtils.isNotEmpty(drugShop)) {
                inquiryDrugstoreEntity.setStoreName(drugShop);
            }
            InquiryDrugstoreEntity inquiryDrugstore = inquiryDrugstoreMapper.selectOne(wrapper);
            // An existing drugstore supplies its company id and store code to the reference.
            if (Objects.nonNull(inquiryDrugstore)) {
                medicalAdmissionRefEntity.setPharmaceuticalCompanyId(inquiryDrugstore.getPharmaceuticalCompanyId());
                medicalAdmissionRefEntity.setStoreCode(inquiryDrugstore.getStoreCode());
            } else {
                // 新增
                InquiryDrugstoreEntity drugstoreEntity = new InquiryDrugstoreEntity();
                String generateViewId = UUIDUtil.generateViewId();
                drugstoreEntity.setOrganId(projProperties.getZkOrganId());
                drugstoreEntity.setPharmaceuticalCompanyId(generateViewId);
                drugstoreEntity.setPharmaceuticalCompanyName(drugMerchant);
                drugstoreEntity.setStoreCode(admId);
                drugstoreEntity.setStoreName(drugShop);
                inquiryDrugstoreMapper.insert(drugstoreEntity);

                medicalAdmissionRefEntity.setPharmaceuticalCompanyId(generateViewId);
                medicalAdmissionRefEntity.setStoreCode(admId);
            }
            // The names are stored on the reference whether the drugstore was found or created.
            medicalAdmissionRefEntity.setPharmaceuticalCompanyName(drugMerchant);
            medicalAdmissionRefEntity.setStoreName(drugShop);
        }
        // queryImInfo parses this JSON back to build its drug summary.
        String drugs = JSON.toJSONString(drugList);
        medicalAdmissionRefEntity.setDrugs(drugs);
        medicalAdmissionRefEntity.setAdmissionId(admId);
        // The reference starts at NO_PRE, and refund moves it to REFUND_PRE when the doctor
        // refuses.
        medicalAdmissionRefEntity.setPreStatus(ZkPatPreOrderStatusEnum.NO_PRE.getValue());
        medicalAdmissionRefMapper.updateById(medicalAdmissionRefEntity);

        // The IM session is opened only after all rows are written. On failure, marking the
        // transaction rollback-only also undoes any drugstore row inserted above, and the error
        // message from the IM call is passed through.
        BaseResponse createImResponse = payAsyncService.createImSession(orderEntity, admissionEntity);
        if (!createImResponse.isSuccess()) {
            log.info("创建IM失败");
            // 撤销本次生成的订单、就诊记录和关联，重试时重新建单
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return BaseResponse.error(createImResponse.getMsg());
        }

        OrderTaskVo orderTaskVo = new OrderTaskVo();
        orderTaskVo.setType(7);
        orderTaskVo.setId(orderId);
        // The delayed task is queued inside the still-open transaction, after the IM session
        // exists.
        orderSender.sendDelay(orderTaskVo);
        // 一些消息卡片以及推送
        try {
            // 保供消息卡片
            iMInformService.zkbgIMpushCard(admId);
            Thread.sleep(1000);
            // 用药消息卡片
            iMInformService.zkbgIMpush(medicalAdmissionRefEntity);
            //小程序通知医生保供有新单
            goEasyPushService.newOrderToReceive(admId);
        } catch (Exception e) {
            log.info("推送IM消息出错:{}", e);
        }

        return BaseResponse.success(admId);
    }



    @Override
    public BaseResponse<ZkbgQueryImInfoResVo> queryImInfo(ZkbgQueryImInfoReqVo param) {
        ZkbgQueryImInfoResVo resVo = new ZkbgQueryImInfoResVo();
        AdmissionEntity admissionEntity = admissionMapper.findById(param.getAdmId());
        PatientEntity patientEntity = patientMapper.selectById(admissionEntity.getPatientId());

        MedicalAdmissionRefEntity medicalAdmissionRefEntity = medicalAdmissionRefMapper.selectOne(new QueryWrapper<MedicalAdmissionRefEntity>()
                .lambda().eq(MedicalAdmissionRefEntity::getAdmissionId, param.getAdmId()));
        resVo.setDoctorName(admissionEntity.getDoctorName());
        //根据身份证号获取年龄、性别
        Integer age = IDCardUtil.getAge(patientEntity.getIdcard());
        String gender = IDCardUtil.getGender(patientEntity.getIdcard());

        resVo.setPatientAge(age.toString());
        resVo.setPatientSex(gender);
        resVo.setPatientName(patientEntity.getPatientName());

        QueryPersonnelInfoReq queryPersonnelInfoReq = new QueryPersonnelInfoReq();
        queryPersonnelInfoReq.setDoctorId(admissionEntity.getDoctorId());
        BaseResponse<PersonnelInfo> personnelInfoResponse = doctorClient.queryPersonnelInfo(queryPersonnelInfoReq);

        if (personnelInfoResponse.isSuccess() && null != personnelInfoResponse.getData()) {
            resVo.setDoctorPortrait(personnelInfoResponse.getData().getPortrait());
            // Reads the drug JSON that createOrder stored on the reference.
            List<DrugReqDto> drugReqDtos = JSON.parseArray(medicalAdmissionRefEntity.getDrugs(), DrugReqDto.class);
            if (!CollectionUtils.isEmpty(drugReqDtos)) {
                // For two drugs whose first is named X, this gives "包含【 X】等2种药品".
                resVo.setDrugs("包含【 " + drugReqDtos.get(0).getDrugName() + "】等" + drugReqDtos.size() + "种药品");
            }
            // Order time is the admission's creation time.
            resVo.setOrderTime(DateUtils.dateToFullString(admissionEntity.getXCreateTime()));

            // Both accounts are queried by admission id with different app codes, and the room
            // number comes from the doctor's account.
            IMQueryTargetSdkAccountRspVO docImAccount = imAccountService.queryImAccount(param.getAdmId(), "EHOS_DOCTOR", admissionEntity.getDoctorId());
            IMQueryTargetSdkAccountRspVO patImAccount = imAccountService.queryImAccount(param.getAdmId(), "EHOS_PATIENT", admissionEntity.getDoctorId());
            resVo.setDocImAccount(docImAccount.getSdkAccount());
            resVo.setPatImAccount(patImAccount.getSdkAccount());
            resVo.setRoomNum(docImAccount.getRoomNum());

            IMQueryMsgReqVO imQueryMsgReqVO = new IMQueryMsgReqVO();
            imQueryMsgReqVO.setAppCode("EHOS_PATIENT");
            imQueryMsgReqVO.setUserId(patientEntity.getUserId());
            imQueryMsgReqVO.setBusinessCode("zxzx");
            imQueryMsgReqVO.setMsgType("1");
            imQueryMsgReqVO.setPageSize(param.getPageSize());
            imQueryMsgReqVO.setPage(param.getPageNum());
            // Messages are limited to those whose appointment id is this admission, paged by the
            // request's page number and size.
            List<String> appointmentId = new ArrayList<>();
            appointmentId.add(param.getAdmId());
            imQueryMsgReqVO.setAppointmentId(appointmentId);
            BaseResponse<List<IMMsgResultVO>> allMsgContent = admissionService.getAllMsgContent(imQueryMsgReqVO);
            // Without message data, the response still succeeds but carries no message list.
            if (allMsgContent.isSuccess() && Objects.nonNull(allMsgContent.getData())) {
                resVo.setIMMsgVo(allMsgContent.getData());
            }
            return BaseResponse.success(resVo);
        }

        return BaseResponse.error("查询医生信息出错");

    }

    @Override
    public BaseResponse<ZkbgMedicalRecordReqVo> findMedicalRecord(ZkbgFindMedicalRecordVo param) {
        MedicalAdmissionRefEntity medicalAdmissionRefEntity = medicalAdmissionRefMapper.selectOne(new QueryWrapper<MedicalAdmissionRefEntity>()
                .lambda().eq(MedicalAdmissionRefEntity::getUniqueId, param.getUniqueId()));

        if (Objects.isNull(medicalAdmissionRefEntity)) {
            return BaseResponse.success();
        }

        // 患者病历记录
        PatientMedicalRecordEntity patientMedicalRecordEntity = patientMedicalRecordMapper.findById(medicalAdmissionRefEntity.getMedicalRecordId());
        // 病历关联的图片
        List<String> list = patientMedicalPictureMapper.queryRecordPictures(medicalAdmissionRefEntity.getMedicalRecordId());

        // 患者
        PatientEntity patientEntity = patientMapper.selectById(patientMedicalRecordEntity.getPatientId());

        ZkbgMedicalRecordReqVo zkbgMedicalRecordReqVo = new ZkbgMedicalRecordReqVo();
        zkbgMedicalRecordReqVo.setRegDate(patientMedicalRecordEntity.getIllnessTime());
        zkbgMedicalRecordReqVo.setConditionDescription(patientMedicalRecordEntity.getDescription());
        zkbgMedicalRecordReqVo.setDiagnose(patientMedicalRecordEntity.getTags());
        zkbgMedicalRecordReqVo.setUploadData(list);
        zkbgMedicalRecordReqVo.setPatientId(patientMedicalRecordEntity.getPatientId());
        zkbgMedicalRecordReqVo.setUserId(patientEntity.getUserId());
        zkbgMedicalRecordReqVo.setPatientName(patientEntity.getPatientName());
        // Gender 1 maps to "男", and any other value, including null, maps to "女".
        zkbgMedicalRecordReqVo.setPatientSex(Objects.equals(patientEntity.getGender(), 1) ? "男" : "女");
        // Age is recomputed from the ID card number on each call rather than stored.
        zkbgMedicalRecordReqVo.setPatientAge(IDCardUtil.getAge(patientEntity.getIdcard()).toString());
        zkbgMedicalRecordReqVo.setCardNo(patientEntity.getCardNo());
        zkbgMedicalRecordReqVo.setUniqueId(param.getUniqueId());
        return BaseResponse.success(zkbgMedicalRecordReqVo);
    }

    @Override
    public BaseResponse<List<MedicalAdmissionRefEntity>> findMedicalRecordList(List<String> list) {
        QueryWrapper<MedicalAdmissionRefEntity> qw = new QueryWrapper<>();
        // The condition uses the column name "unique_id" directly instead of a lambda property.
        qw.in("unique_id", list);
        List<MedicalAdmissionRefEntity> refEntities = medicalAdmissionRefMapper.selectList(qw);
        if (CollectionUtils.isEmpty(refEntities)) {
            return BaseResponse.success();
        }
        List<MedicalAdmissionRefEntity> collect = refEntities.stream().filter(i -> StringUtils.isNotEmpty(i.getMedicalRecordId())).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(collect)) {
            return BaseResponse.success();
        }
        return BaseResponse.success(collect);
    }

    @Override
    public BaseResponse<String> refund(ZkbgRefundVo param) {
        // Stays empty except on a refusal in the fast purchase branch.
        String result = "";
        // 修改订单状态
        AdmissionEntity admissionEntity = admissionMapper.findById(param.getAdmId());
        if (Objects.isNull(admissionEntity)) {
            return BaseResponse.error("订单不存在");
        }
        // Set in memory only, and persisted by whichever branch's update runs.
        admissionEntity.setStatus(AdmissionStatusEnum.FINISH_APPLY.getValue());

        MedicalAdmissionRefEntity medicalAdmissionRefEntity = medicalAdmissionRefMapper.selectOne(new QueryWrapper<MedicalAdmissionRefEntity>()
                .lambda().eq(MedicalAdmissionRefEntity::getAdmissionId, param.getAdmId()));
        // keepOrder 为 1、2、3 时按极速购药订单结束
        OrderEntity orderEntity = orderMapper.findByAdmId(param.getAdmId());
        if (Objects.equals(orderEntity.getKeepOrder(), 1) || Objects.equals(orderEntity.getKeepOrder(), 2) || Objects.equals(orderEntity.getKeepOrder(), 3)) {
            // For example, keepOrder 2 with status "2" saves "极速购药订单不合理结束", sets REFUND_PRE and
            // returns "拒绝开方成功".
            String verdict = Objects.equals(param.getStatus(), "1") ? "合理" : "不合理";
            admissionEntity.setXRemark(String.format("极速购药订单%s结束", verdict));
            admissionMapper.update(admissionEntity);
            if (Objects.equals(param.getStatus(), "2")) {
                medicalAdmissionRefEntity.setPreStatus(ZkPatPreOrderStatusEnum.REFUND_PRE.getValue());
                smallProgramPushService.zkDoctorRefund(param.getAdmId());
                result = "拒绝开方成功";
            }
            // The reference is saved in both outcomes, but its fields change only on status "2".
            medicalAdmissionRefMapper.updateById(medicalAdmissionRefEntity);
            return BaseResponse.success(result);
        } else {
            if (Objects.equals("1", param.getStatus())) {
                admissionEntity.setXRemark("保供订单合理结束");
                // 合理：给患者推送消息卡片
                iMInformService.zkbgIMpushDrugCard(param.getAdmId(), "待出货");
            } else {
                // 不合理：退款
                refund(medicalAdmissionRefEntity.getUniqueId());
                admissionEntity.setXRemark("保供订单不合理结束");
                iMInformService.zkbgIMpushDrugCard(param.getAdmId(), "已退款");
            }
            admissionMapper.update(admissionEntity);
        }
        return BaseResponse.success();
    }

    @Override
    public BaseResponse<String> findScheduleDoctor(ZkbgCreateOrderReqVo param) {
        // 查询是否有排班
        String date = DateUtils.dateToSimpleString(new Date());
        String hourAndSecond = DateUtils.getHourAndSecond();
        List<ScheduleRecordEntity> list = scheduleRecordMapper.selectByDate(projProperties.getZkOrganId(), ServiceTypeEnum.NOS.getValue(), date, 1, hourAndSecond);
        if (CollectionUtils.isEmpty(list)) {
            return BaseResponse.error("当前没有可问诊的排班医生");
        }

        // 查询“当前医生”是否有和患者未接诊的单子
        MedicalAdmissionRefEntity medicalAdmissionRefEntity = medicalAdmissionRefMapper.selectOne(new QueryWrapper<MedicalAdmissionRefEntity>()
                .lambda().eq(MedicalAdmissionRefEntity::getUniqueId, param.getUniqueId()));

        if (Objects.isNull(medicalAdmissionRefEntity)) {
            return BaseResponse.success();
        }

        PatientMedicalRecordEntity medicalRecordEntity = patientMedicalRecordMapper.findById(medicalAdmissionRefEntity.getMedicalRecordId());
        // 查询患者信息
        PatientEntity patientEntity = patientMapper.findOneByPatientId(medicalRecordEntity.getPatientId());
        // 查询是否有同一个患者，在自服务开了单，但是医生还未接诊的现象
        List<String> doctorIdsBg = orderMapper.findDoctorIdsBg(patientEntity.getUserId());
        if (!CollectionUtils.isEmpty(doctorIdsBg)) {
            list = list.stream().filter(v -> !doctorIdsBg.contains(v.getDoctorId())).collect(Collectors.toList());
        }
        if (CollectionUtils.isEmpty(list)) {
            return BaseResponse.error("您当前有订单在咨询中,暂时无法提交新的问诊申请");
        }
        return BaseResponse.success();
    }

    @Override
    public BaseResponse<List<InquiryDrugstoreEntity>> getOnlinePharmaceInfo(OnlinePharmaceOrStoreResVo param) {
        // Passes the request straight to a mapper query and wraps the list without further
        // filtering.
        List<InquiryDrugstoreEntity> inquiryDrugstoreEntities = medicalAdmissionRefMapper.getOnlinePharmaceInfo(param);
        return BaseResponse.success(inquiryDrugstoreEntities);
    }

    @Override
    public BaseResponse<List<InquiryDrugstoreEntity>> getOnlineStoreInfo(OnlinePharmaceOrStoreResVo param) {
        // Passes the request straight to a mapper query and wraps the list without further
        // filtering.
        List<InquiryDrugstoreEntity> inquiryDrugstoreEntities = medicalAdmissionRefMapper.getOnlineStoreInfo(param);
        return BaseResponse.success(inquiryDrugstoreEntities);
    }


    /**
     * 保供 电商服务相关操作
     */

    public void refund(String uniqueId) {
        // The external order is addressed by uniqueId as the orderId query parameter.
        String url = projProperties.getBgUrlAddress() + "/orders/refund?orderId=" + uniqueId;
        //签名验证
        Map<String, Object> headers = new HashMap<>();
        headers.put("appId", projProperties.getAppid());
        headers.put("mchId", projProperties.getMchid());
        headers.put("appSecret", projProperties.getAppSecret());
        headers.put("signKey", projProperties.getSignkey());
        // The timestamp is in milliseconds since the epoch and is part of the signed map.
        headers.put("timeStamp", String.valueOf(new Date().getTime()));
        // 日志中不输出密钥
        Map<String, Object> logHeaders = new HashMap<>(headers);
        logHeaders.remove("appSecret");
        logHeaders.remove("signKey");
        log.info("电商退款验签请求参数------>" + JSON.toJSONString(logHeaders));
        // The sign is computed over the map including the secret and sign key, before "sign"
        // itself is added, so it is not part of its own input.
        String signMl = SignUtil.createSignMl(projProperties.getSignkey(), headers);
        log.info("电商退款验签值------>" + signMl);
        headers.put("sign", signMl);

        try {
            // The same header map is also passed as JSON in the second argument.
            String result = HttpKit.doGetHader(url, JSONObject.toJSONString(headers), headers);
            log.info("电商退款返回:" + result);
            if (StringUtils.isBlank(result)) {
                throw new BusinessException("电商退款返回为null");
            }

            JSONObject jsonObject = JSON.parseObject(result);
            // The numeric "code" is compared as an int. A missing code fails with an exception
            // that the catch below turns into the generic error.
            if (BG_SUCCESS_CODE.intValue() != jsonObject.getInteger("code").intValue()) {
                throw new BusinessException("电商退款失败" + jsonObject.get("msg"));
            }
        } catch (Exception e) {
            log.error("调用电商退款异常" + e.getMessage());
            throw new BusinessException("调用电商退款异常");
        }
    }

    public List<DrugReqDto> getDrugList(String uniqueId) {
        // The same signing steps as the refund call, aimed at the order lookup endpoint.
        String url = projProperties.getBgUrlAddress() + "/orders/getOrder?orderId=" + uniqueId;
        Map<String, Object> headers = new HashMap<>();
        //签名验证
        headers.put("appId", projProperties.getAppid());
        headers.put("mchId", projProperties.getMchid());
        headers.put("appSecret", projProperties.getAppSecret());
        headers.put("signKey", projProperties.getSignkey());
        headers.put("timeStamp", String.valueOf(new Date().getTime()));
        // 日志中不输出密钥
        Map<String, Object> logHeaders = new HashMap<>(headers);
        logHeaders.remove("appSecret");
        logHeaders.remove("signKey");
        log.info("电商获取药品信息验签请求参数------>" + JSON.toJSONString(logHeaders));
        // Signed over the map before "sign" is added, including the secret and sign key.
        String signMl = SignUtil.createSignMl(projProperties.getSignkey(), headers);
        log.info("电商获取药品信息验签值------>" + signMl);
        headers.put("sign", signMl);

        try {
            String result = HttpKit.doGetHader(url, JSON.toJSONString(headers), headers);
            log.info("电商获取药品信息返回:" + result);
            if (StringUtils.isBlank(result)) {
                throw new BusinessException("电商获取药品信息返回为null");
            }

            // The body is parsed into BaseResponse, whose code is compared as a string, so "200"
            // passes.
            BaseResponse<List<DrugReqDto>> response = JSON.parseObject(result, new TypeReference<BaseResponse<List<DrugReqDto>>>() {
            });
            // 电商返回值为String时
            if (!BG_SUCCESS_CODE.toString().equals(response.getCode())) {
                throw new BusinessException("电商获取药品信息失败" + response.getMsg());
            }
            // Null data is an error, while an empty list is returned as is, and createOrder then
            // skips the drugstore step.
            if (Objects.isNull(response.getData()))
            {
                throw new BusinessException("药品信息为空");
            }

            return response.getData();
        } catch (Exception e) {
            log.error("电商获取药品信息异常" + e.getMessage());
            throw new BusinessException("电商获取药品信息异常");
        }
    }

    private void updatePatientInfo(ZkbgMedicalRecordReqVo param, PatientInfoRespVO patientInfoRespVO) {
        // Upsert keyed on the patient id, which becomes XId for a new row, so later selectById and
        // findOneByPatientId calls with that id both find it.
        PatientEntity patientEntity = patientMapper.findOneByPatientId(param.getPatientId());

        log.info("patientEntity:{}", patientEntity);
        if (Objects.isNull(patientEntity)) {
            PatientEntity newPatient = new PatientEntity();
            newPatient.setXId(param.getPatientId());
            newPatient.setAccountPhone(patientInfoRespVO.getContactMobile());
            newPatient.setPatientType(CommonConstants.PATIENT_TYPE);
            newPatient.setUserId(param.getUserId());
            newPatient.setIdcard(patientInfoRespVO.getCredNo());
            newPatient.setCardNo(param.getCardNo());
            newPatient.setTelphone(patientInfoRespVO.getContactMobile());
            // Gender is taken from the card service only when the patient is created.
            newPatient.setGender(patientInfoRespVO.getGender().intValue());
            newPatient.setPatientName(patientInfoRespVO.getName());
            newPatient.setCredTypeCode(patientInfoRespVO.getCredTypeCode());
            newPatient.setXCreateTime(new Date());
            newPatient.setXUpdateTime(new Date());
            newPatient.setXVersion(0L);
            newPatient.setUserId(param.getUserId());
            log.info("数据库不存在添加患者: {}", JSON.toJSONString(newPatient));
            patientMapper.insert(newPatient);
        } else {

            // An update refreshes contact, card, credential and user fields but leaves name and
            // gender unchanged.
            patientEntity.setAccountPhone(patientInfoRespVO.getContactMobile());
            patientEntity.setCardNo(param.getCardNo());
            patientEntity.setTelphone(patientInfoRespVO.getContactMobile());
            patientEntity.setCredTypeCode(patientInfoRespVO.getCredTypeCode());
            patientEntity.setIdcard(patientInfoRespVO.getCredNo());
            patientEntity.setXUpdateTime(new Date());
            patientEntity.setUserId(param.getUserId());
            log.info("更新患者:{}" + JSON.toJSONString(patientEntity));
            patientMapper.update(patientEntity);
        }

    }
}
