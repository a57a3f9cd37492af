/*
 * Feign client that reads patients' evaluations of doctors from the evaluation service, filtered
 * by doctor, service code, business id or user.
 */
package com.tormeria.onlineoutpatient.core.service.client;

import com.doctor.basedata.api.vo.UcUserEvaluationVO;
import com.tormeria.framework.response.BaseResponse;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

import java.util.List;

/** 医生评价服务：按业务单号查询患者评价 */
@FeignClient(name = "doctor-user-evaluation", url = "${outside.doctor-user-evaluation-url}")
public interface DoctorUserEvaluationFeignClient {

    /**
     * Every parameter is optional, so callers may filter by any subset, e.g. only bizId to fetch
     * evaluations for one business record. The result is a list inside BaseResponse.
     */
    @GetMapping("/evaluation/getDoctorEvaluationMsg")
    BaseResponse<List<UcUserEvaluationVO>> getDoctorEvaluationMsg(@RequestParam(value = "doctorId", required = false) String doctorId,
                                                                  @RequestParam(value = "serviceCode", required = false) String serviceCode,
                                                                  @RequestParam(value = "bizId", required = false) String bizId,
                                                                  @RequestParam(value = "userId", required = false) String userId);
}
