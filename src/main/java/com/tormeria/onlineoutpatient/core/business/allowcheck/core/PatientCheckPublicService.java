/*
 * Refuses ordering unless the patient id is given, the patient row exists, and that row has both a
 * name and an ID card number. It also hosts allow, the success response shared by the other checks
 * in this package.
 */
package com.tormeria.onlineoutpatient.core.business.allowcheck.core;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.onlineoutpatient.common.vo.AllowBuyCheckReqVO;
import com.tormeria.onlineoutpatient.common.vo.AllowBuyCheckRespVO;
import com.tormeria.onlineoutpatient.core.dao.PatientMapper;
import com.tormeria.onlineoutpatient.core.model.PatientEntity;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 下单前患者信息校验：患者存在且实名信息完整
 */
@Component
public class PatientCheckPublicService {

    @Autowired
    private PatientMapper patientMapper;

    public BaseResponse<AllowBuyCheckRespVO> patientCheck(AllowBuyCheckReqVO param) {
        if (StringUtils.isEmpty(param.getPatientId())) {
            return BaseResponse.error("就诊人不能为空");
        }
        PatientEntity patient = patientMapper.selectById(param.getPatientId());
        if (patient == null) {
            return BaseResponse.error("就诊人不存在");
        }
        if (StringUtils.isEmpty(patient.getPatientName()) || StringUtils.isEmpty(patient.getIdcard())) {
            return BaseResponse.error("就诊人实名信息不完整");
        }
        return allow();
    }

    /**
     * Package-private, so the checks in this package build the same success body with allowBuy set
     * to TRUE.
     */
    static BaseResponse<AllowBuyCheckRespVO> allow() {
        AllowBuyCheckRespVO resp = new AllowBuyCheckRespVO();
        resp.setAllowBuy(Boolean.TRUE);
        return BaseResponse.success(resp);
    }
}
