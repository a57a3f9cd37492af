/*
 * Fetches a doctor's inquiry service configuration, wrapped in ResultData, for the doctor
 * described in the request.
 */
package com.tormeria.onlineoutpatient.core.service;

import com.tormeria.onlineoutpatient.common.util.ResultData;
import com.tormeria.onlineoutpatient.common.vo.ServiceConfigVo;
import com.tormeria.onlineoutpatient.core.vo.workservice.GetDocServiceConfigReq;

/** 医生问诊服务配置 */
public interface InquiryServiceConfigService {

    ResultData<ServiceConfigVo> getDoctorServiceInfo(GetDocServiceConfigReq req);
}
