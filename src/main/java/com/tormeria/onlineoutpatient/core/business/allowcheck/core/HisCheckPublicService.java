package com.tormeria.onlineoutpatient.core.business.allowcheck.core;

import com.alibaba.fastjson.JSON;
import com.tormeria.card.common.CardServiceApi;
import com.tormeria.card.common.vo.CardDetailsInfoReqVO;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.onlineoutpatient.common.vo.AllowBuyCheckReqVO;
import com.tormeria.onlineoutpatient.common.vo.AllowBuyCheckRespVO;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 下单前 HIS 校验：传了就诊卡号时，卡须在医院 HIS 建档
 */
@Component
public class HisCheckPublicService {

    private static final Logger log = LoggerFactory.getLogger(HisCheckPublicService.class);

    @Autowired
    private CardServiceApi cardServiceApi;

    public BaseResponse<AllowBuyCheckRespVO> hisCheck(AllowBuyCheckReqVO param) {
        if (StringUtils.isEmpty(param.getCardNo())) {
            return PatientCheckPublicService.allow();
        }
        CardDetailsInfoReqVO req = new CardDetailsInfoReqVO();
        req.setCardNo(param.getCardNo());
        BaseResponse<CardDetailsInfoRespVO> response = cardServiceApi.getHisCardDetails(req);
        log.info("HIS就诊卡校验{} 结果：{}", param.getCardNo(), JSON.toJSONString(response));
        if (response == null || !response.isSuccess() || response.getData() == null
                || StringUtils.isEmpty(response.getData().getCardId())) {
            return BaseResponse.error("就诊卡未在医院建档");
        }
        return PatientCheckPublicService.allow();
    }
}
