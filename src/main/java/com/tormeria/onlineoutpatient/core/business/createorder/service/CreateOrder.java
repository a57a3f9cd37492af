/*
 * Extension point for order creation, with a per-organ order check and an optional settlement
 * check.
 */
package com.tormeria.onlineoutpatient.core.business.createorder.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.onlineoutpatient.common.dto.ImmediateConsultationDTO;
import com.tormeria.onlineoutpatient.common.vo.ImmediateConsultationVo;

/**
 * 生成订单的机构扩展点
 */
public interface CreateOrder {

    /** 订单校验，必要时创建订单 */
    BaseResponse<ImmediateConsultationVo> orderCheck(ImmediateConsultationDTO immediateConsultationDTO);

    /**
     * 结算返回校验；机构不做预结算时返回 null，表示不拦截
     */
    default BaseResponse<ImmediateConsultationVo> preSettlementCheck(ImmediateConsultationDTO immediateConsultationDTO, ImmediateConsultationVo immediateConsultationVo) {
        // Implementations that do not override this inherit null, so settlement never blocks their
        // orders.
        return null;
    }
}
