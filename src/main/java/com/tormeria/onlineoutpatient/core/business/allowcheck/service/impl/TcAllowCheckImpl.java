package com.tormeria.onlineoutpatient.core.business.allowcheck.service.impl;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.onlineoutpatient.common.vo.AllowBuyCheckReqVO;
import com.tormeria.onlineoutpatient.common.vo.AllowBuyCheckRespVO;
import com.tormeria.onlineoutpatient.core.business.allowcheck.core.BlackCheckPublicService;
import com.tormeria.onlineoutpatient.core.business.allowcheck.core.DoctorCheckPublicService;
import com.tormeria.onlineoutpatient.core.business.allowcheck.core.HisCheckPublicService;
import com.tormeria.onlineoutpatient.core.business.allowcheck.core.MedicalCheckPublicService;
import com.tormeria.onlineoutpatient.core.business.allowcheck.core.OrderCheckPublicService;
import com.tormeria.onlineoutpatient.core.business.allowcheck.core.PatientCheckPublicService;
import com.tormeria.onlineoutpatient.core.business.allowcheck.service.AllowCheck;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 下单前合法性校验
 */
@Component
public class TcAllowCheckImpl implements AllowCheck {
    private static final Logger log = LoggerFactory.getLogger(TcAllowCheckImpl.class);

    @Autowired
    DoctorCheckPublicService doctorCheckPublicService;
    @Autowired
    HisCheckPublicService hisCheckPublicService;
    @Autowired
    OrderCheckPublicService orderCheckPublicService;
    @Autowired
    PatientCheckPublicService patientCheckPublicService;
    @Autowired
    MedicalCheckPublicService medicalCheckPublicService;
    @Autowired
    BlackCheckPublicService blackCheckPublicService;


    /**
     * Every check forwards the request untouched to the shared public services. Apart from the
     * medical check, this class behaves the same as NdAllowCheckImpl.
     */
    @Override
    public BaseResponse<AllowBuyCheckRespVO> orderCheck(AllowBuyCheckReqVO param) {
        return orderCheckPublicService.orderCheck(param);
    }

    @Override
    public BaseResponse<AllowBuyCheckRespVO> patientInfoCheck(AllowBuyCheckReqVO param) {
        return patientCheckPublicService.patientCheck(param);
    }

    /**
     * Doctor service availability is decided entirely by doctorCheckPublicService.
     */
    @Override
    public BaseResponse<AllowBuyCheckRespVO> doctorServiceCheck(AllowBuyCheckReqVO param) {
        return doctorCheckPublicService.doctorCheck(param);
    }

    /**
     * The blacklist result comes straight from blackCheckPublicService with no extra filtering.
     */
    @Override
    public BaseResponse<AllowBuyCheckRespVO> blackCheck(AllowBuyCheckReqVO param) {

        return blackCheckPublicService.blackCheck(param);
    }

    /**
     * The card number is kept here; only YcAllowCheckImpl clears it before the HIS check.
     */
    @Override
    public BaseResponse<AllowBuyCheckRespVO> hisCheck(AllowBuyCheckReqVO param) {
        return hisCheckPublicService.hisCheck(param);
    }

    /**
     * Yields null instead of a response object, so this check contributes no result in this
     * implementation.
     */
    @Override
    public BaseResponse<AllowBuyCheckRespVO> medicalCheck(AllowBuyCheckReqVO param) {
        // 该功能不参与
        return null;
    }
}
