/*
 * Verifies through the remote doctor working service that a doctor offers the requested service
 * type in the given organ and department before an order is placed. Input ids are checked and
 * converted to longs, and the service type is mapped to a service code. Any unsuccessful or
 * non-true remote answer becomes an error response.
 */
package com.tormeria.onlineoutpatient.core.business.allowcheck.core;

import com.alibaba.fastjson.JSON;
import com.doctor.basedata.api.vo.ServiceCheckReqVo;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.onlineoutpatient.common.vo.AllowBuyCheckReqVO;
import com.tormeria.onlineoutpatient.common.vo.AllowBuyCheckRespVO;
import com.tormeria.onlineoutpatient.core.common.enums.ServiceTypeEnum;
import com.tormeria.onlineoutpatient.core.service.client.DoctorWorkingServiceClient;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 下单前医生服务校验：医生在该机构、科室开通了对应服务
 */
@Component
public class DoctorCheckPublicService {

    private static final Logger log = LoggerFactory.getLogger(DoctorCheckPublicService.class);

    @Autowired
    private DoctorWorkingServiceClient doctorWorkingServiceClient;

    public BaseResponse<AllowBuyCheckRespVO> doctorCheck(AllowBuyCheckReqVO param) {
        // Ids containing anything other than digits are rejected here, so the Long.parseLong calls
        // below see only digit strings.
        if (!StringUtils.isNumeric(param.getDoctorId()) || !StringUtils.isNumeric(param.getDeptId())
                || !StringUtils.isNumeric(param.getOrganId())) {
            return BaseResponse.error("医生、科室或机构信息不正确");
        }
        // A service type that maps to a null or empty code is refused before any remote call.
        String serviceCode = ServiceTypeEnum.getCode(param.getServType());
        if (StringUtils.isEmpty(serviceCode)) {
            return BaseResponse.error("服务类型不正确");
        }
        ServiceCheckReqVo req = new ServiceCheckReqVo();
        req.setDoctorId(Long.parseLong(param.getDoctorId()));
        req.setDeptId(Long.parseLong(param.getDeptId()));
        req.setOrganId(Long.parseLong(param.getOrganId()));
        req.setServiceCode(serviceCode);
        BaseResponse<Boolean> response = doctorWorkingServiceClient.checkDoctorServiceByCode(req);
        log.info("医生服务校验{} 结果：{}", JSON.toJSONString(req), JSON.toJSONString(response));
        // A null response, a failed call, and data that is false or null are all treated as the
        // service not being enabled.
        if (response == null || !response.isSuccess() || !Boolean.TRUE.equals(response.getData())) {
            return BaseResponse.error("医生未开通该服务");
        }
        return PatientCheckPublicService.allow();
    }
}
