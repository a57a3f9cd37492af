/*
 * Feign client that fetches an organization's details from the service at
 * outside.organ-detail-url. It posts the query as a JSON body and returns the detail wrapped in
 * BaseResponse.
 */
package com.tormeria.onlineoutpatient.core.service.client;

import com.doctoruser.api.pojo.dto.organization.QueryOrganDetailDTO;
import com.doctoruser.api.pojo.vo.basedata.organization.QueryOrganDetailVO;
import com.tormeria.framework.response.BaseResponse;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/** 机构服务：机构详情 */
@FeignClient(name = "organ-detail", url = "${outside.organ-detail-url}")
public interface OrganDetailClient {

    @PostMapping("/organ/queryOrganDetail")
    BaseResponse<QueryOrganDetailVO> queryOrganDetail(@RequestBody QueryOrganDetailDTO req);
}
