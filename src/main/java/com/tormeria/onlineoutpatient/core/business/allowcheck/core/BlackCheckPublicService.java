/*
 * Refuses ordering for a patient whose recent admissions include too many no-show outcomes,
 * counted in the database within a configurable look-back window. It returns an error naming the
 * window and the count when the limit is reached, and the shared allow response otherwise.
 */
package com.tormeria.onlineoutpatient.core.business.allowcheck.core;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.onlineoutpatient.common.vo.AllowBuyCheckReqVO;
import com.tormeria.onlineoutpatient.common.vo.AllowBuyCheckRespVO;
import com.tormeria.onlineoutpatient.core.common.enums.AdmissionStatusEnum;
import com.tormeria.onlineoutpatient.core.dao.AdmissionMapper;
import com.tormeria.onlineoutpatient.core.model.AdmissionEntity;
import com.tormeria.onlineoutpatient.core.utils.DateUtils;

import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 下单前黑名单校验：近期多次预约后过号、未报到的患者暂不允许下单
 */
@Component
public class BlackCheckPublicService {

    @Autowired
    private AdmissionMapper admissionMapper;

    /** 统计爽约的天数 */
    @Value("${allow-check.black.days:30}")
    private int days;
    /** 统计期内允许的爽约次数 */
    @Value("${allow-check.black.limit:3}")
    private int limit;

    public BaseResponse<AllowBuyCheckRespVO> blackCheck(AllowBuyCheckReqVO param) {
        if (StringUtils.isEmpty(param.getPatientId())) {
            return BaseResponse.error("就诊人不能为空");
        }
        QueryWrapper<AdmissionEntity> wrapper = new QueryWrapper<>();
        AdmissionEntity probe = new AdmissionEntity();
        probe.setPatientId(param.getPatientId());
        wrapper.setEntity(probe);
        // Statuses 11, 18 and 19 (expired, passed-number refunded, zero-amount passed-number
        // closed) are the ones counted as no-shows.
        wrapper.in("status", AdmissionStatusEnum.EXPIRED.getValue(), AdmissionStatusEnum.PASSNUMBER_REFUND.getValue(),
                AdmissionStatusEnum.PASSNUMBER_REFUND_ZERO.getValue());
        // The lower bound is derived from the current time and -days, so only admissions created
        // inside the look-back window count; days is 30 unless configured.
        wrapper.ge("x_create_time", DateUtils.getDateAfter(new Date(), -days));
        Integer count = admissionMapper.selectCount(wrapper);
        // The threshold is inclusive: with the defaults (30 days, limit 3), a patient with 3
        // counted admissions is refused and one with 2 passes; a null count passes.
        if (count != null && count >= limit) {
            return BaseResponse.error("近" + days + "天内爽约" + count + "次，暂不能下单");
        }
        return PatientCheckPublicService.allow();
    }
}
