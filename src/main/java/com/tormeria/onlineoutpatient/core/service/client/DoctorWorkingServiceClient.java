/*
 * Feign client that asks the doctor-working service, by service code, whether a doctor has a
 * service enabled. The request is posted as a JSON body, and the answer is a Boolean wrapped in
 * BaseResponse.
 */
package com.tormeria.onlineoutpatient.core.service.client;

import com.doctor.basedata.api.vo.ServiceCheckReqVo;
import com.tormeria.framework.response.BaseResponse;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/** 医生工作台服务：校验医生是否开通某项服务 */
@FeignClient(name = "doctor-working", url = "${outside.doctor-working-url}")
public interface DoctorWorkingServiceClient {

    @PostMapping("/workingService/checkDoctorServiceByCode")
    BaseResponse<Boolean> checkDoctorServiceByCode(@RequestBody ServiceCheckReqVo req);
}
