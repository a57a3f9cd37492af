// Stand-in for the outside card service library: only the members this program calls.
package com.tormeria.card.common;

import com.tormeria.card.common.vo.CardDetailsInfoReqVO;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.framework.response.BaseResponse;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/** 卡服务 */
@FeignClient(name = "card-service", url = "${outside.card-url}")
public interface CardServiceApi {

    @PostMapping("/card/getHisCardDetails")
    BaseResponse<CardDetailsInfoRespVO> getHisCardDetails(@RequestBody CardDetailsInfoReqVO req);
}
