/*
 * Confirms that the patient has a record in the hospital HIS before ordering, by querying card
 * details through the card service. The number looked up is the request's card number or, when
 * that is empty, the ID card number stored on the patient row.
 */
package com.tormeria.onlineoutpatient.core.business.allowcheck.core;

import com.alibaba.fastjson.JSON;
import com.tormeria.card.common.CardServiceApi;
import com.tormeria.card.common.vo.CardDetailsInfoReqVO;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.onlineoutpatient.common.vo.AllowBuyCheckReqVO;
import com.tormeria.onlineoutpatient.common.vo.AllowBuyCheckRespVO;
import com.tormeria.onlineoutpatient.core.dao.PatientMapper;
import com.tormeria.onlineoutpatient.core.model.PatientEntity;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 下单前 HIS 校验：就诊人须在医院 HIS 建档，按就诊卡号查，未传卡号时按就诊人身份证号查
 */
@Component
public class HisCheckPublicService {

    private static final Logger log = LoggerFactory.getLogger(HisCheckPublicService.class);

    @Autowired
    private CardServiceApi cardServiceApi;
    @Autowired
    private PatientMapper patientMapper;

    public BaseResponse<AllowBuyCheckRespVO> hisCheck(AllowBuyCheckReqVO param) {
        String cardNo = param.getCardNo();
        // The patient row is read only when no card number was sent and a patient id is present; a
        // missing row leaves cardNo null.
        if (StringUtils.isEmpty(cardNo) && StringUtils.isNotEmpty(param.getPatientId())) {
            PatientEntity patient = patientMapper.selectById(param.getPatientId());
            cardNo = patient == null ? null : patient.getIdcard();
        }
        // Reached with an empty number when neither the request nor the patient row supplies one,
        // so no remote call is made.
        if (StringUtils.isEmpty(cardNo)) {
            return BaseResponse.error("就诊人未在医院建档");
        }
        CardDetailsInfoReqVO req = new CardDetailsInfoReqVO();
        req.setCardNo(cardNo);
        BaseResponse<CardDetailsInfoRespVO> response = cardServiceApi.getHisCardDetails(req);
        log.info("HIS建档校验{} 结果：{}", cardNo, JSON.toJSONString(response));
        // Only a successful response whose data carries a non-empty cardId counts as registered;
        // any other shape is refused.
        if (response == null || !response.isSuccess() || response.getData() == null
                || StringUtils.isEmpty(response.getData().getCardId())) {
            return BaseResponse.error("就诊卡未在医院建档");
        }
        return PatientCheckPublicService.allow();
    }
}
