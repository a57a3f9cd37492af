// Stand-in for the outside card service library: only the members this program calls.
package com.tormeria.card.client;

import com.tormeria.card.common.vo.PatientInfoReqVO;
import com.tormeria.card.common.vo.PatientInfoRespVO;
import com.tormeria.framework.response.BaseResponse;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/** 患者服务 */
@FeignClient(name = "patient-service", url = "${outside.patient-url}")
public interface PatientServiceClient {

    @PostMapping("/patient/getPatientInfo")
    BaseResponse<PatientInfoRespVO> getPatientInfo(@RequestBody PatientInfoReqVO req);
}
