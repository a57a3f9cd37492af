/*
 * Lets the management side refund an inquiry order; the outcome comes back in a ResultData
 * wrapper.
 */
package com.tormeria.onlineoutpatient.core.service;

import com.tormeria.onlineoutpatient.common.dto.manager.MangerRefundReq;
import com.tormeria.onlineoutpatient.common.util.ResultData;

/** 管理端问诊订单服务 */
public interface ManagerAdvisoryService {

    ResultData<Object> managerRefund(MangerRefundReq param);
}
