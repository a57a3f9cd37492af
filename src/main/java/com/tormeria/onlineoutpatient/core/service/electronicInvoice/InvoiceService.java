package com.tormeria.onlineoutpatient.core.service.electronicInvoice;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.onlineoutpatient.core.model.OrderEntity;

/** 电子发票服务 */
public interface InvoiceService {

    /** operaType：1 开票，2 冲红 */
    BaseResponse<String> operaInvoice(OrderEntity order, String operaType);
}
