/*
 * Issues or reverses an electronic invoice for an order. It posts the order's ids, invoice number,
 * app, hospital, patient and paid amount as JSON to the invoice platform. Each failure path
 * (missing arguments, empty reply, unparseable reply or any exception) comes back as an error
 * BaseResponse instead of a throw.
 */
package com.tormeria.onlineoutpatient.core.service.electronicInvoice.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.onlineoutpatient.core.model.OrderEntity;
import com.tormeria.onlineoutpatient.core.service.electronicInvoice.InvoiceService;
import com.tormeria.onlineoutpatient.core.utils.HttpKit;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/** 调用电子发票平台开票/冲红 */
@Slf4j
@Service
public class InvoiceServiceImpl implements InvoiceService {

    @Value("${outside.invoice-url}")
    private String invoiceUrl;

    @Override
    public BaseResponse<String> operaInvoice(OrderEntity order, String operaType) {
        // Only a null order and a blank operaType are rejected here; the value itself goes to the
        // platform as given (1 issues, 2 reverses).
        if (order == null || StringUtils.isBlank(operaType)) {
            return BaseResponse.error("发票操作参数缺失");
        }
        JSONObject body = new JSONObject();
        body.put("operaType", operaType);
        body.put("orderId", order.getXId());
        body.put("orderSeq", order.getOrderSeq());
        body.put("dealSeq", order.getDealSeq());
        body.put("invoiceNo", order.getInvoiceNo());
        body.put("appCode", order.getAppCode());
        body.put("hospitalId", order.getHospitalId());
        body.put("patientId", order.getPatientId());
        body.put("amount", order.getPayAmount());
        String url = invoiceUrl + "/invoice/operaInvoice";
        try {
            log.info("电子发票请求url:{},入参:{}", url, body.toJSONString());
            String result = HttpKit.jsonPost(url, body.toJSONString());
            log.info("电子发票返回:{}", result);
            if (StringUtils.isBlank(result)) {
                return BaseResponse.error("电子发票平台无返回");
            }
            BaseResponse<String> response = JSON.parseObject(result, new TypeReference<BaseResponse<String>>() {
            });
            // A reply that parses to null, such as the literal null, becomes an error. Otherwise
            // the platform's own response is returned, whether it reports success or not.
            return response == null ? BaseResponse.<String>error("电子发票平台返回无法解析") : response;
        } catch (Exception e) {
            // Only the exception message is logged, not the stack trace.
            log.error("电子发票操作异常:{}", e.getMessage());
            return BaseResponse.error("电子发票操作异常");
        }
    }
}
