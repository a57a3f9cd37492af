// Stand-in for the outside user-centre library: only the members this program calls.
package com.tormeria.usercenter.client;

import com.tormeria.common.pojo.vo.card.CardDetailQueryReqVO;
import com.tormeria.common.pojo.vo.card.CardDetailRespVO;
import com.tormeria.framework.response.BaseResponse;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/** 用户中心就诊卡 */
@FeignClient(name = "usercenter-card", url = "${outside.usercenter-url}")
public interface CardClient {

    @PostMapping("/usercenter/card/getCardDetailForManage")
    BaseResponse<CardDetailRespVO> getCardDetailForManage(@RequestBody CardDetailQueryReqVO req);
}
