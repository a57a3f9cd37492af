/*
 * Handles a doctor's side of an online consultation: paging the doctor's admissions, building the
 * IM patient admission list, accepting an admission, recording a medical opinion, ending the
 * admission and reading the opinion back. Each method loads or updates rows through
 * AdmissionMapper and OrderMapper, then calls the IM, mini-program, Alipay and app push services.
 * Accepting an admission moves it from to-be-received to in-consultation, computes its end time
 * and queues delayed order tasks through OrderSender. It also hands the patient notifications to a
 * shared thread pool, so they finish after the method has returned.
 */
package com.tormeria.onlineoutpatient.core.service.doctor.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.framework.page.PageResult;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.onlineoutpatient.common.vo.AdmDateVo;
import com.tormeria.onlineoutpatient.core.common.enums.AdmissionStatusEnum;
import com.tormeria.onlineoutpatient.core.dao.AdmissionMapper;
import com.tormeria.onlineoutpatient.core.dao.OrderMapper;
import com.tormeria.onlineoutpatient.core.model.AdmissionEntity;
import com.tormeria.onlineoutpatient.core.model.OrderEntity;
import com.tormeria.onlineoutpatient.core.sender.OrderSender;
import com.tormeria.onlineoutpatient.core.service.AdmissionService;
import com.tormeria.onlineoutpatient.core.service.AlipaySmallProgramPushService;
import com.tormeria.onlineoutpatient.core.service.IMInformService;
import com.tormeria.onlineoutpatient.core.service.ImMqSendService;
import com.tormeria.onlineoutpatient.core.service.RedisTemplateService;
import com.tormeria.onlineoutpatient.core.service.SmallProgramPushService;
import com.tormeria.onlineoutpatient.core.service.UmAppPushService;
import com.tormeria.onlineoutpatient.core.service.doctor.DoctorAdmissonService;
import com.tormeria.onlineoutpatient.core.service.mobile.MobileBenefitPackageService;
import com.tormeria.onlineoutpatient.core.utils.DateUtils;
import com.tormeria.onlineoutpatient.core.vo.AddDoctorMedicalOpinionReqVo;
import com.tormeria.onlineoutpatient.core.vo.DoctorAdmissionVoReq;
import com.tormeria.onlineoutpatient.core.vo.DoctorMedicalOpinionVoRes;
import com.tormeria.onlineoutpatient.core.vo.GetDoctorWebAdmissionVoReq;
import com.tormeria.onlineoutpatient.core.vo.GetDoctorWebAdmissionVoRes;
import com.tormeria.onlineoutpatient.core.vo.GetIMPatientAdmissionVoReq;
import com.tormeria.onlineoutpatient.core.vo.GetIMPatientAdmissionVoRes;
import com.tormeria.onlineoutpatient.core.vo.OrderTaskVo;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DoctorAdmissionServiceImpl implements DoctorAdmissonService {

    private static final Logger log = LoggerFactory.getLogger(DoctorAdmissionServiceImpl.class);

    @Autowired
    private AdmissionMapper admissionMapper;

    @Autowired
    private IMInformService imInformService;

    @Autowired
    private SmallProgramPushService smallProgramPushService;

    @Autowired
    private AlipaySmallProgramPushService alipaySmallProgramPushService;


    @Autowired
    private UmAppPushService umAppPushService;

    @Resource
    private IMInformService iMInformService;

    @Autowired
    private OrderSender orderSender;

    @Resource
    private ImMqSendService imMqSendService;

    @Autowired
    private RedisTemplateService redisTemplateService;


    @Autowired
    private AdmissionService admissionService;


    @Resource
    private MobileBenefitPackageService mobileBenefitPackageService;


    /**
     * A cached pool creates threads on demand and reuses idle ones. It has no upper bound, and
     * every doctorAdmission call on this singleton bean submits to it.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    @Autowired
    private OrderMapper orderMapper;

    @Override
    public PageResult<GetDoctorWebAdmissionVoRes> getDoctorWebAdmission(GetDoctorWebAdmissionVoReq getDoctorWebAdmissionVoReq) {
        log.info("getDoctorWebAdmissionVoReq:{}" + getDoctorWebAdmissionVoReq.toString());
        // PageHelper applies the page to the next query run on this thread, so startPage must come
        // directly before the mapper call. A null page number or size would fail on unboxing.
        PageHelper.startPage(getDoctorWebAdmissionVoReq.getPageNum().intValue(), getDoctorWebAdmissionVoReq.getPageSize().intValue());
        Page<GetDoctorWebAdmissionVoRes> doctorAdmissionRspPage = admissionMapper.getDoctorWebAdmission(getDoctorWebAdmissionVoReq);

        log.info("doctorAdmissionRspPage:{}" + JSONObject.toJSONString(doctorAdmissionRspPage));

        PageResult<GetDoctorWebAdmissionVoRes> pageResult = new PageResult<>();
        // The long total is cut down to an int, which holds its value only up to
        // Integer.MAX_VALUE.
        pageResult.setTotal(Long.valueOf(doctorAdmissionRspPage.getTotal()).intValue());
        pageResult.setContent(doctorAdmissionRspPage.getResult());
        log.info("pageResult:{}" + JSONObject.toJSONString(pageResult));
        return pageResult;

    }

    @Override
    public List<GetIMPatientAdmissionVoRes> getIMPatientAdmission(GetIMPatientAdmissionVoReq getIMPatientAdmissionVoReq){

        // The first list is the result that is returned. The second only counts how many listed
        // admissions have an admId different from the extra admission.
        List<GetIMPatientAdmissionVoRes> getIMPatientAdmissionVoResListVo = new ArrayList<>();
        List<GetIMPatientAdmissionVoRes> getIMPatientAdmissionVoResVo = new ArrayList<>();
        List<GetIMPatientAdmissionVoRes> getIMPatientAdmissionVoResList = admissionMapper.getDoctorWebIMPatientAdmission(getIMPatientAdmissionVoReq);
        log.info("getIMPatientAdmissionVoResList:{}" + getIMPatientAdmissionVoResList.toString());
        getIMPatientAdmissionVoResListVo.addAll(getIMPatientAdmissionVoResList);

        GetIMPatientAdmissionVoRes doctorWebIMPatientAdmissionAdd = admissionMapper.getDoctorWebIMPatientAdmissionAdd(getIMPatientAdmissionVoReq);
        log.info("doctorWebIMPatientAdmissionAdd:{}" + doctorWebIMPatientAdmissionAdd.toString());

        // The loop adds the extra record once for each listed admission whose admId differs. So
        // the second list reaches the full size only when no listed admission has the same admId.
        for (GetIMPatientAdmissionVoRes getIMPatientAdmissionVoRes : getIMPatientAdmissionVoResList){
            if(!getIMPatientAdmissionVoRes.getAdmId().equals(doctorWebIMPatientAdmissionAdd.getAdmId())){
                getIMPatientAdmissionVoResVo.add(doctorWebIMPatientAdmissionAdd);
            }
        }
        // With listed admIds 1 and 2 and an extra record with admId 3, both differ, the sizes are
        // 2 and 2, and 3 is appended. If the extra admId were 2, the sizes would be 2 and 1, and
        // nothing is added. An empty list gives 0 and 0, so the extra record is returned alone.
        if(getIMPatientAdmissionVoResList.size()==getIMPatientAdmissionVoResVo.size()){
            getIMPatientAdmissionVoResListVo.add(doctorWebIMPatientAdmissionAdd);
        }

        log.info("getIMPatientAdmissionVoResListVo:{}" + getIMPatientAdmissionVoResListVo.toString());
        return getIMPatientAdmissionVoResListVo;

    }

    @Override
    public void doctorAdmission(DoctorAdmissionVoReq doctorAdmissionVoReq) {

        // An unknown admId is only logged, and the method returns without pushes or queued tasks.
        AdmissionEntity admission = admissionMapper.findById(doctorAdmissionVoReq.getAdmId());

        if (null == admission) {
            log.error("医生web接单  未查询到就诊记录  接单失败");
            return ;
        }

        OrderEntity order = orderMapper.findById(admission.getOrderId());

        // For example, a servTime of 30 gives an end time 30 minutes after the start time taken on
        // the next line.
        Integer servTime = admission.getServTime();
        admission.setStartTime(new Date());
        // The end time is servTime minutes after now. Start and end are set on the entity for
        // every status, but only saved by the update below.
        admission.setEndTime(DateUtils.dateAddMinutes(admission.getStartTime(), servTime));
        AdmDateVo dateRes = new AdmDateVo();
        dateRes.setEdTime(admission.getEndTime());
        dateRes.setNowTime(new Date());
        //待接单时改为问诊中
        if (AdmissionStatusEnum.TO_BE_RECEIVED.getValue().equals(admission.getStatus())) {
            log.info("定时结束时间查看" + admission.toString());
            admission.setStatus(AdmissionStatusEnum.IN_CONSULTATION.getValue());
            admission.setReceptionTime(new Date());
            admissionMapper.update(admission);
        }

        // This runs for every admission that is found, whatever its status. So an admission that
        // is already in consultation still gets this call, the ten-minute check and the background
        // pushes.
        admissionService.inquiryEndPrePush(doctorAdmissionVoReq.getAdmId());


        //问诊结束前10分钟推送业务

        Date nowDate = new Date();
        // With a servTime of 30 about 1800 seconds remain, so the else branch queues a delayed
        // task. With a servTime of 10 the count is at most about 600, because nowDate is taken
        // after the start time. Only an exact 600 pushes at once; anything lower skips the push.
        int secondsLeft = DateUtils.secondsBetween(nowDate, admission.getEndTime());
        if (secondsLeft < 600) {
            log.info("延时时间小于10分钟不推送");
        } else if (secondsLeft == 600) {
            iMInformService.tenMinutesBeforeEnd(doctorAdmissionVoReq.getAdmId());
            umAppPushService.noMedicalOpinionFollowUpCaseAppPush(doctorAdmissionVoReq.getAdmId());
            log.info("医生距离问诊结束10分钟前未开具诊疗意见或者复诊病例推送成功");
        } else {
            log.info("未到10分钟放入队列");
            OrderTaskVo orderTaskVoNew = new OrderTaskVo();
            orderTaskVoNew.setId(admission.getOrderId());
            // The delayed task carries the order id and type 6, and OrderSender handles the delay.
            orderTaskVoNew.setType(6);
            orderSender.sendDelay(orderTaskVoNew);

        }


        // Runs on the executor, apart from the caller's thread. Exceptions are logged here and
        // never reach the caller, so a failed push does not undo the acceptance.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // The steps run in sequence, so an exception at any step skips every step after
                // it. For example, if the order lookup returned null, the source check throws
                // after the type 5 task and the IM messages have gone out.
                try {
                    //添加延时任务 结束就诊用
                    OrderTaskVo vo = new OrderTaskVo();
                    // This task is queued on every acceptance, unlike the type 6 task above, which
                    // depends on the remaining time.
                    vo.setType(5);
                    vo.setId(admission.getOrderId());
                    orderSender.sendDelay(vo);

                    //医生接单im消息
                    iMInformService.receive(doctorAdmissionVoReq.getAdmId());

                    //续问医学导航推送
                    iMInformService.doctorImFurthering(doctorAdmissionVoReq.getAdmId());

                    //小程序推送问诊开始通知
                    if ("HEK".equals(order.getSmallProgramSource())) {
                        // Orders whose mini-program source is exactly "HEK" use the HEK variant of
                        // the push. Any other value, null included, uses the default push.
                        smallProgramPushService.onlineVisitsProgramDoctorReceivePushHEK(admission.getPatientId(), admission.getDoctorName(), admission.getXId(), admission.getServType(), admission.getOrganId());
                    } else {
                        smallProgramPushService.onlineVisitsProgramDoctorReceivePush(admission.getPatientId(), admission.getDoctorName(), admission.getXId(), admission.getServType(), admission.getOrganId());
                    }

                    //支付宝推送
                    alipaySmallProgramPushService.onlineVisitsProgramDoctorReceivePush(admission.getPatientId(), admission.getDoctorName(), admission.getXId(), admission.getServType(), admission.getOrganId());

                    //医生接单app消息通知
                    umAppPushService.patientDoctorReceiveAppPush(admission.getXId());

                    //有权益包时更新问诊数据
                    if (StringUtils.isNotEmpty(admission.getPackageId())){
                        // This uses the admission and order as they were loaded at the start of
                        // doctorAdmission, including the status and times set there.
                        mobileBenefitPackageService.updateNotifyConsultData(admission,order);
                    }
                } catch (Exception e) {
                    log.error("调用异常" + e.toString());
                    e.printStackTrace();
                }
            }
        });
    }



    @Override
    public BaseResponse<DoctorMedicalOpinionVoRes> addDoctorMedicalOpinion(AddDoctorMedicalOpinionReqVo addDoctorMedicalOpinionReqVo) {
        DoctorAdmissionVoReq doctorAdmissionVoReq = new DoctorAdmissionVoReq();
        doctorAdmissionVoReq.setAdmId(addDoctorMedicalOpinionReqVo.getAdmId());
        DoctorMedicalOpinionVoRes doctorMedicalOpinion = admissionMapper.getDoctorMedicalOpinion(doctorAdmissionVoReq);
        // When an opinion is already stored, it is returned as it is and the new request is not
        // written. So repeat calls do not overwrite the opinion or send the IM notice again.
        if (StringUtils.isNotBlank(doctorMedicalOpinion.getMedicalOpinion())) {
            return BaseResponse.success(doctorMedicalOpinion);
        }else {
            // The insert comes before the IM notice, and on this path the success response has no
            // body.
            admissionMapper.addDoctorMedicalOpinion(addDoctorMedicalOpinionReqVo);
            imInformService.addDoctorMedicalOpinion(addDoctorMedicalOpinionReqVo.getAdmId());
            return BaseResponse.success();
        }
    }


    @Override
    public void endDoctorAdmission(DoctorAdmissionVoReq doctorAdmissionVoReq) {
        //发送im信息通知患者
        imInformService.endDoctorAdmissionSendImMessage(doctorAdmissionVoReq.getAdmId());
        log.info("修改就诊状态为结束：{}");

        // The IM message to the patient is sent before this status write. So if the update fails,
        // the patient has already been told.
        admissionMapper.updateAdmissionStatusById(doctorAdmissionVoReq.getAdmId(), AdmissionStatusEnum.FINISH_APPLY.getValue(),null);

        // The admission is read again after the update, so the benefit package service gets the
        // finish-apply status. As in doctorAdmission, this runs only when a package id is present.
        AdmissionEntity admission = admissionMapper.findById(doctorAdmissionVoReq.getAdmId());
        if (StringUtils.isNotEmpty(admission.getPackageId())){
            OrderEntity order = orderMapper.findById(admission.getOrderId());
            mobileBenefitPackageService.updateNotifyConsultData(admission,order);
        }
    }

    @Override
    public BaseResponse<DoctorMedicalOpinionVoRes> getDoctorMedicalOpinion(DoctorAdmissionVoReq doctorAdmissionVoReq) {
        // The opinion is returned as the mapper gives it, with no check for a blank or missing
        // opinion.
        DoctorMedicalOpinionVoRes doctorMedicalOpinion = admissionMapper.getDoctorMedicalOpinion(doctorAdmissionVoReq);
        log.info("查询诊疗意见：{}", JSON.toJSONString(doctorMedicalOpinion));
        return BaseResponse.success(doctorMedicalOpinion);
    }


}
