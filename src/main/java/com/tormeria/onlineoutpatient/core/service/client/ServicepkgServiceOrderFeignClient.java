/*
 * Feign client for the service-package order service, which adjusts a package's remaining uses. It
 * has separate increase and decrease endpoints for online inquiry and for follow-up prescribing.
 */
package com.tormeria.onlineoutpatient.core.service.client;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.health.management.common.vo.OnlineOutpatientUsageReqVo;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/** 服务包订单服务：在线问诊/复诊开药剩余次数的扣减与返还 */
@FeignClient(name = "servicepkg-order", url = "${outside.servicepkg-order-url}")
public interface ServicepkgServiceOrderFeignClient {

    /**
     * All four calls share one request type. Pick the online or the follow-up pair to match the
     * service the usage belongs to, since each pair adjusts its own counter.
     */
    @PostMapping("/servicepkg/order/increaseOnlineOutpatientUsage")
    BaseResponse<Object> increaseOnlineOutpatientUsage(@RequestBody OnlineOutpatientUsageReqVo req);

    @PostMapping("/servicepkg/order/increaseFollowUpOutpatientUsage")
    BaseResponse<Object> increaseFollowUpOutpatientUsage(@RequestBody OnlineOutpatientUsageReqVo req);

    @PostMapping("/servicepkg/order/decreaseOnlineOutpatientUsage")
    BaseResponse<Object> decreaseOnlineOutpatientUsage(@RequestBody OnlineOutpatientUsageReqVo req);

    @PostMapping("/servicepkg/order/decreaseFollowUpOutpatientUsage")
    BaseResponse<Object> decreaseFollowUpOutpatientUsage(@RequestBody OnlineOutpatientUsageReqVo req);
}
