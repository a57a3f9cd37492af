/*
 * Handles the medicare step after payment. It checks whether the order uses the medicare fund type
 * and, if so, logs the pending medicare order request cached under yb_ plus the order id. Every
 * path returns null, so the payment callback carries on unchanged.
 */
package com.tormeria.onlineoutpatient.core.business.callbackwhilepaysuccess.core;

import com.alibaba.fastjson.JSON;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.onlineoutpatient.common.vo.pay.ResponseNotifyRestVo;
import com.tormeria.onlineoutpatient.core.model.AdmissionEntity;
import com.tormeria.onlineoutpatient.core.model.OrderEntity;
import com.tormeria.onlineoutpatient.core.utils.RedisUtil;

import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @description: 支付成功后处理医保订单的过程记录
 */
@Component
public class MedicarePaymentService {

    private static final Logger log = LoggerFactory.getLogger(MedicarePaymentService.class);

    /** 医保支付订单的资金类型 */
    private static final String MEDICARE_FUND_TYPE = "2";
    /** 缓存的医保下单请求（撤销、退款和 HIS 挂号时使用），键为 yb_ 加订单id */
    private static final String MEDICARE_CACHE_PREFIX = "yb_";

    @Autowired
    private RedisUtil redisUtil;

    /**
     * 医保订单支付完成后记录医保下单信息（缓存保留，退款时还要用）；
     * 返回 null，回调流程照常继续。
     */
    public BaseResponse<String> medicarePayment(ResponseNotifyRestVo dto, OrderEntity orderEntity, AdmissionEntity admissionEntity) {
        // A null order, or an order with any other fund type, is skipped.
        if (orderEntity == null || !Objects.equals(MEDICARE_FUND_TYPE, orderEntity.getFundType())) {
            return null;
        }
        // The cached entry is only read here and left in place.
        String key = MEDICARE_CACHE_PREFIX + orderEntity.getXId();
        String pending = redisUtil.get(key);
        // A blank or missing cache entry means there is nothing to record; it is logged and
        // skipped.
        if (StringUtils.isBlank(pending)) {
            log.info("医保订单{}无待处理的医保下单记录", orderEntity.getXId());
            return null;
        }
        log.info("医保订单{}支付完成，就诊记录{}，交易号{}，医保下单记录：{}", orderEntity.getXId(),
                admissionEntity == null ? null : admissionEntity.getXId(), dto == null ? null : dto.getTradeNo(), pending);
        log.info("医保支付回调：{}", JSON.toJSONString(dto));
        return null;
    }
}
