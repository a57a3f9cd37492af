/*
 * Feign client for the doctor-user service at outside.doctor-info-url. It fetches personnel
 * details, combined doctor and team information, and base doctor info. Each call returns a
 * BaseResponse that the caller must unwrap.
 */
package com.tormeria.onlineoutpatient.core.service.client;

import com.doctoruser.api.pojo.base.dto.DoctorBaseInfoDTO;
import com.doctoruser.api.pojo.base.dto.FeignQueryDocAndTeamInfoDTO;
import com.doctoruser.api.pojo.base.dto.doctor.QueryPersonnelInfoReq;
import com.doctoruser.api.pojo.base.vo.FeignQueryDocAndTeamInfoVo;
import com.doctoruser.api.pojo.base.vo.doctor.PersonnelInfo;
import com.tormeria.framework.response.BaseResponse;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/** 医生用户服务：医生个人、团队信息 */
@FeignClient(name = "doctor-info", url = "${outside.doctor-info-url}")
public interface DoctorInfofeignClient {

    @PostMapping("/doctor/personnel/queryPersonnelInfo")
    BaseResponse<PersonnelInfo> queryPersonnelInfo(@RequestBody QueryPersonnelInfoReq req);

    @PostMapping("/doctor/feign/queryDocAndTeamInfo")
    BaseResponse<FeignQueryDocAndTeamInfoVo> feignQueryDocAndTeamInfo(@RequestBody FeignQueryDocAndTeamInfoDTO req);

    /**
     * Sent as query parameters on a GET; the doctor is identified by a numeric id together with
     * the organization id.
     */
    @GetMapping("/doctor/getDoctorInfo")
    BaseResponse<DoctorBaseInfoDTO> getDoctorInfo(@RequestParam("doctorId") Long doctorId,
                                                  @RequestParam("organId") String organId);
}
