package com.tormeria.onlineoutpatient.core.business.callbackrefundpaysuccess.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.onlineoutpatient.common.vo.pay.ResponseNotifyRestVo;

/**
 * 退款成功回调的机构扩展点
 */
public interface CallbackRefundPaySuccess {

    /** 校验回调并更新订单、账单的退款状态 */
    BaseResponse<String> checkOrderService(ResponseNotifyRestVo dto);

    /** HIS 退号；无需 HIS 处理时返回 null */
    BaseResponse<String> hisRefund(ResponseNotifyRestVo dto);
}
