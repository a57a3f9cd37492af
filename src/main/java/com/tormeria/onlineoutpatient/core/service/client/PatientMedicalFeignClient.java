/*
 * Feign client that uploads a patient's dynamic medical record to the service at
 * outside.patient-medical-url. The path comes from UrlConstants, and the new record's id returns
 * as the BaseResponse data.
 */
package com.tormeria.onlineoutpatient.core.service.client;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.onlineoutpatient.core.common.constants.UrlConstants;
import com.tormeria.sysinfocloudcommon.vo.medical.SavePatientDynamicMedicalReqVo;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/** 患者动态病历服务：上传病历，返回病历 id */
@FeignClient(name = "patient-medical", url = "${outside.patient-medical-url}")
public interface PatientMedicalFeignClient {

    @PostMapping(UrlConstants.INSERT_MEDICAL)
    BaseResponse<String> insertMedical(@RequestBody SavePatientDynamicMedicalReqVo req);
}
