/*
 * Declares the payment side of the service: handlers for pay and refund notifications, calls that
 * start a payment, a refund or a package payment, and creation of a medical order. Most methods
 * return BaseResponse, several of them raw with no type argument, so the compiler does not check
 * their payload type. The one asynchronous callback instead reads a servlet request and returns a
 * plain String.
 */
package com.tormeria.onlineoutpatient.core.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.onlineoutpatient.common.vo.pay.MedicalPayDto;
import com.tormeria.onlineoutpatient.common.vo.pay.PayCreateOrderVo;
import com.tormeria.onlineoutpatient.common.vo.pay.ResponseNotifyRestVo;
import com.tormeria.onlineoutpatient.core.vo.MedicalNotifyReqVo;
import com.tormeria.onlineoutpatient.core.vo.RequestPayByPackageVo;
import com.tormeria.onlineoutpatient.core.vo.RequestRefundVo;
import com.tormeria.onlineoutpatient.core.vo.yibao.YdCreadOrderResponse;

import javax.servlet.http.HttpServletRequest;

/**
 * Entry points for payment and refund notifications and pay calls.
 */
public interface PayCallBackService {
  /**
   * Takes the same ResponseNotifyRestVo type as callbackRefundPaySuccess. The method chosen, not
   * the payload type, separates the two flows.
   */
  BaseResponse<String> doWhilePayCallBack(ResponseNotifyRestVo response) ;

  /**
   * Shares its input type with doWhilePayCallBack.
   */
  BaseResponse<String> callbackRefundPaySuccess(ResponseNotifyRestVo response);

  /**
   * Returns a raw BaseResponse, so callers must cast whatever payload it carries.
   */
  BaseResponse payCalls(PayCreateOrderVo createOrderVo);

  /**
   * Takes the same RequestRefundVo as adminRefund.
   */
  BaseResponse refundCalls(RequestRefundVo refundVo);

  /**
   * Returns a raw BaseResponse, like payCalls and refundCalls.
   */
  BaseResponse payByPackage(RequestPayByPackageVo packageVo);

  /**
   * Unlike the raw-typed calls, this one fixes its payload as YdCreadOrderResponse.
   */
  BaseResponse<YdCreadOrderResponse> createMedicalOrder(MedicalPayDto payDto);

    /**
     * 问诊单创建订单成功回调（异步）
     * @param request
     * @return
     */
    String medicalCallbackWhilePaySuccessAsync(HttpServletRequest request);

    /**
     * 问诊单创建订单成功回调
     * @param response
     * @return
     */
    BaseResponse medicalCallbackWhilePaySuccess(MedicalNotifyReqVo response);

    /**
     * Shares RequestRefundVo with refundCalls and likewise returns a raw BaseResponse.
     */
    BaseResponse adminRefund(RequestRefundVo refundVo);
}
