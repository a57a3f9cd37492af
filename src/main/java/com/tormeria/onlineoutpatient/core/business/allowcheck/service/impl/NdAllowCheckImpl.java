/*
 * Runs the pre-order validity checks for this AllowCheck variant by handing each check to a shared
 * Spring service. Five of the six interface methods pass the request unchanged to the matching
 * injected service and return its response as is, so the check logic and result codes live in
 * those services. The medical check is not delegated and yields null.
 */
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
public class NdAllowCheckImpl implements AllowCheck {
    private static final Logger log = LoggerFactory.getLogger(NdAllowCheckImpl.class);

    /**
     * The six field-injected check services are the only state this class holds; each method below
     * reads one of them and stores nothing.
     */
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


    @Override
    public BaseResponse<AllowBuyCheckRespVO> orderCheck(AllowBuyCheckReqVO param) {
        // The request goes through untouched, so validating or rejecting a bad request is left
        // entirely to the order check service.
        return orderCheckPublicService.orderCheck(param);
    }

    @Override
    public BaseResponse<AllowBuyCheckRespVO> patientInfoCheck(AllowBuyCheckReqVO param) {
        return patientCheckPublicService.patientCheck(param);
    }

    @Override
    public BaseResponse<AllowBuyCheckRespVO> doctorServiceCheck(AllowBuyCheckReqVO param) {
        return doctorCheckPublicService.doctorCheck(param);
    }

    @Override
    public BaseResponse<AllowBuyCheckRespVO> blackCheck(AllowBuyCheckReqVO param) {
        return blackCheckPublicService.blackCheck(param);
    }

    @Override
    public BaseResponse<AllowBuyCheckRespVO> hisCheck(AllowBuyCheckReqVO param) {
        return hisCheckPublicService.hisCheck(param);
    }

    /**
     * Returns null rather than a BaseResponse, and the injected medical check service is not
     * called. A caller that runs every check must therefore treat null as "no result" here.
     */
    @Override
    public BaseResponse<AllowBuyCheckRespVO> medicalCheck(AllowBuyCheckReqVO param) {
        // 该功能不参与
        return null;
    }
}
