/*
 * Handles a refund notification by first deciding whether the payment channel reports success,
 * then loading the matching order and running organisation-specific steps taken from
 * CallbackRefundPaySuccessFactory by the order's organ id. The order check must answer "success"
 * before the HIS refund runs, and the HIS refund must not report a non-success result before the
 * app-specific invoice and registration-cancel steps run. Those last two steps only log their
 * results and never change the returned outcome.
 */
package com.tormeria.onlineoutpatient.core.business.callbackrefundpaysuccess;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.onlineoutpatient.common.vo.pay.ResponseNotifyRestVo;
import com.tormeria.onlineoutpatient.core.business.callbackrefundpaysuccess.service.CallbackRefundPaySuccess;
import com.tormeria.onlineoutpatient.core.common.enums.ServiceTypeEnum;
import com.tormeria.onlineoutpatient.core.model.OrderEntity;
import com.tormeria.onlineoutpatient.core.service.electronicInvoice.InvoiceService;
import com.tormeria.onlineoutpatient.core.service.impl.BaseInquiryOrderServiceImpl;
import com.tormeria.onlineoutpatient.core.service.manager.GnHisManagerService;
import com.tormeria.onlineoutpatient.core.vo.gn.ReturnRegisterRes;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @Description 退款成功回调处理
 */
@Component
public class CallbackRefundPaySuccessManage {
    private static final Logger log = LoggerFactory.getLogger(CallbackRefundPaySuccessManage.class);

    /**
     * Gives a CallbackRefundPaySuccess implementation per organ id, so each organisation can
     * supply its own order check and HIS refund.
     */
    @Autowired
    private CallbackRefundPaySuccessFactory callbackRefundPaySuccessFactory;
    @Autowired
    private BaseInquiryOrderServiceImpl baseInquiryOrderService;
    @Autowired
    private InvoiceService invoiceService;
    @Autowired
    private GnHisManagerService gnHisManagerService;

    /**
     * Returns success only after the refund is confirmed and both organisation steps pass;
     * otherwise returns "fail" or a refund-callback failure message.
     */
    public BaseResponse<String> callbackRefundPaySuccess(ResponseNotifyRestVo dto) {
        // Either both codes equal "SUCCESS", or the message equals "TRADE_FINISHED" on its own.
        // For example, returnCode "SUCCESS", resultCode "FAIL" and returnMsg "TRADE_FINISHED" is
        // still treated as a successful refund.
        if (("SUCCESS".equals(dto.getReturnCode()) && "SUCCESS".equals(dto.getResultCode())) || "TRADE_FINISHED".equals(dto.getReturnMsg())) {// 退款成功
            QueryWrapper<OrderEntity> queryWrapper = new QueryWrapper();
            OrderEntity wrapperEntity = new OrderEntity();
            wrapperEntity.setOrderSeq(dto.getOutTradeNo());
            queryWrapper.setEntity(wrapperEntity);
            // The order is matched on orderSeq equal to the notification's outTradeNo; "limit 1"
            // keeps getOne to one row, so if order numbers repeat only the first row found is
            // used.
            queryWrapper.last("limit 1");
            OrderEntity order = baseInquiryOrderService.getOne(queryWrapper);
            // An unknown trade number ends processing here, before any organisation-specific step
            // runs.
            if (null == order) {
                return BaseResponse.error("fail");
            }
            log.info("order:{}", JSON.toJSONString(order));
            CallbackRefundPaySuccess callbackRefundPaySuccess =  callbackRefundPaySuccessFactory.get(order.getOrganId());
            BaseResponse<String> checkResponse = callbackRefundPaySuccess.checkOrderService(dto);
            log.info("response1:{}", JSON.toJSONString(checkResponse));
            // Only data exactly equal to lowercase "success" passes; anything else, including null
            // data, stops before the HIS refund.
            if (!"success".equals(checkResponse.getData())) {
                return BaseResponse.error("fail");
            }

            BaseResponse<String> hisRefundResponse = callbackRefundPaySuccess.hisRefund(dto);
            log.info("response2:{}", JSON.toJSONString(hisRefundResponse));
            // A null HIS refund response counts as a pass, so an implementation with nothing to
            // refund may return null; a non-null response must carry "success".
            if (hisRefundResponse != null && !"success".equals(hisRefundResponse.getData())) {
                return BaseResponse.error("fail");
            }

            // The invoice step, called with "2", runs only for this app code, and its response is
            // logged but never checked, so an invoice failure still ends in success.
            if ("YCRMYY".equals(order.getAppCode())) {
                BaseResponse<String> invoiceResponse = invoiceService.operaInvoice(order, "2");
                log.info("response3:{}", JSON.toJSONString(invoiceResponse));
            }

            // Registration is cancelled only for this app code together with the NOS service type;
            // as with the invoice, its result is logged and does not affect the returned response.
            if (Objects.equals(order.getAppCode(), "GNYFY") && Objects.equals(order.getServType(), ServiceTypeEnum.NOS.getValue())) {
                // 退款成功后调用取消挂号接口
                BaseResponse<ReturnRegisterRes> gnCancelOrder = gnHisManagerService.gnCancelOrder(order);
                log.info("gnCancelOrder:{}", JSON.toJSONString(gnCancelOrder));
            }

            return BaseResponse.success("success");
        }

        // Reached when neither success condition in the notification holds; no order is loaded and
        // nothing is changed.
        return BaseResponse.error("退款回调失败");

    }
}
