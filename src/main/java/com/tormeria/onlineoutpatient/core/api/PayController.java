/*
 * Exposes the online consultation payment HTTP API under /pay. Each handler takes the request body
 * and makes at most one call on one of four injected services, returning that call's result
 * unchanged. Order creation, plain and admin refunds, and the insurance order with its front-end
 * callback go to PayCallBackService. Doctor refunds, reconciliation bills and expense queries go
 * to PaymentService, and payment and refund notifications go to the two callback managers. The
 * controller holds no state and enforces no order between calls.
 */
package com.tormeria.onlineoutpatient.core.api;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.onlineoutpatient.common.dto.DoctorRequestRefundDTO;
import com.tormeria.onlineoutpatient.common.util.ResultData;
import com.tormeria.onlineoutpatient.common.vo.pay.MedicalPayDto;
import com.tormeria.onlineoutpatient.common.vo.pay.PayCreateOrderVo;
import com.tormeria.onlineoutpatient.common.vo.pay.RequestBusinessBillVo;
import com.tormeria.onlineoutpatient.common.vo.pay.ResponseNotifyRestVo;
import com.tormeria.onlineoutpatient.core.business.callbackrefundpaysuccess.CallbackRefundPaySuccessManage;
import com.tormeria.onlineoutpatient.core.business.callbackwhilepaysuccess.CallbackWhilePaySuccessManage;
import com.tormeria.onlineoutpatient.core.config.annotation.DoctorAppTag;
import com.tormeria.onlineoutpatient.core.model.ServicePayBillEntity;
import com.tormeria.onlineoutpatient.core.service.PayCallBackService;
import com.tormeria.onlineoutpatient.core.service.PaymentService;
import com.tormeria.onlineoutpatient.core.vo.MedicalNotifyReqVo;
import com.tormeria.onlineoutpatient.core.vo.RequestRefundVo;
import com.tormeria.onlineoutpatient.core.vo.expense.ExpenseReqSubject;
import com.tormeria.onlineoutpatient.core.vo.expense.ExpenseRespData;
import com.tormeria.onlineoutpatient.core.vo.yibao.YdCreadOrderResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description: 在线问诊支付相关
 */
@RestController
@RequestMapping("/pay")
@Api(tags = "支付相关API")
public class PayController {

    /**
     * Serves payCalls, createMedicalOrder, medicalCallbackWhilePaySuccess, refundCalls and
     * adminRefund.
     */
    @Autowired
    private PayCallBackService payCallBackService;

    /**
     * Serves doctorAllRefund, getBusinessBill and getExpense.
     */
    @Autowired
    private PaymentService paymentService;

    /**
     * Handles both the Tencent insurance notification and the generic payment-success callback.
     */
    @Autowired
    private CallbackWhilePaySuccessManage callbackWhilePaySuccessManage;

    /**
     * Used only by callbackRefundPaySuccess.
     */
    @Autowired
    private CallbackRefundPaySuccessManage callbackRefundPaySuccessManage;


    /**
     * 支付调用
     */
    @ApiOperation(value = "支付调用",notes = "支付调用")
    @RequestMapping(value = "/paycalls",method = RequestMethod.POST)
    public BaseResponse payCalls(@RequestBody @Validated PayCreateOrderVo param){
        return payCallBackService.payCalls(param);
    }


    /**
     * 医保下单
     */
    @ApiOperation(value = "医保下单",notes = "用于示例医院支付宝医保")
    @RequestMapping(value = "/createMedicalOrder",method = RequestMethod.POST)
    public BaseResponse<YdCreadOrderResponse> createMedicalOrder(@RequestBody @Validated MedicalPayDto param){
        return payCallBackService.createMedicalOrder(param);
    }


    /**
     * 微信医保问诊
     */
    @ApiOperation(value = "腾讯医保回调",notes = "腾讯医保回调")
    @PostMapping("/tencentNotify")
    public String tencentNotify(@RequestBody String tencentNotify) {
        // The body is taken as a raw string, not bound to an object, so no validation runs here.
        // The manager's String result is written back verbatim as the response body.
        return callbackWhilePaySuccessManage.WXMedicalCallbackWhilePaySuccess(tencentNotify);
    }
    /**
     * 支付完成后 支付信息回调
     */
    @ApiOperation(value = "支付成功后回调",notes = "支付成功后回调")
    @RequestMapping(value = "/callbackWhilePaySuccess",method = RequestMethod.POST)
    public BaseResponse<String> callbackWhilePaySuccess(@RequestBody @Validated ResponseNotifyRestVo param, BindingResult bindingResult){
        // Because a BindingResult parameter directly follows the @Validated body, Spring passes
        // validation errors in here instead of throwing. Invalid input therefore never reaches the
        // manager, and the sender gets a success envelope whose data is "fail".
        if(bindingResult.hasErrors()) {
            return BaseResponse.success("fail");
        }
        return callbackWhilePaySuccessManage.callbackWhilePaySuccess(param);
    }


    /**
     * 医保支付完成后,支付信息回调
     */
    @ApiOperation(value = "示例医院医保支付宝成功后回调",notes = "前端回调")
    @RequestMapping(value = "/medicalCallbackWhilePaySuccess",method = RequestMethod.POST)
    public BaseResponse medicalCallbackWhilePaySuccess(@RequestBody MedicalNotifyReqVo param){
        // This body has no @Validated, so the parameter reaches the service without bean
        // validation and no BindingResult check is made.
        return payCallBackService.medicalCallbackWhilePaySuccess(param);
    }


    /**
     * 退款成功后回调
     */
    @ApiOperation(value = "退款成功后回调",notes = "退款成功后回调")
    @RequestMapping(value = "/callbackRefundPaySuccess",method = RequestMethod.POST)
    public BaseResponse<String> callbackRefundPaySuccess(@RequestBody @Validated ResponseNotifyRestVo param, BindingResult bindingResult){
        // Same pattern as callbackWhilePaySuccess: errors land in bindingResult, and the caller
        // gets a success envelope carrying "fail" without the manager being called.
        if(bindingResult.hasErrors()) {
            return BaseResponse.success("fail");
        }
        return callbackRefundPaySuccessManage.callbackRefundPaySuccess(param);
    }


    /**
     * 医生申请退款
     * @param doctorRequestRefundDTO 退款申请
     * @return 返回结果
     */
    @ApiOperation(value = "医生申请退款",notes = "医生申请退款")
    @RequestMapping(value = "/doctor/allRefund", method = RequestMethod.POST)
    @DoctorAppTag
    public ResultData<String> doctorAllRefund(@RequestBody @Validated DoctorRequestRefundDTO doctorRequestRefundDTO){

        // There is no BindingResult parameter here, so a failed @Validated check raises an
        // exception before this line runs.
        return paymentService.doctorAllRefund(doctorRequestRefundDTO);
    }

    /**
     * 退款调用
     */
    @ApiOperation(value = "退款调用",notes = "退款调用")
    @RequestMapping(value = "/refundcalls",method = RequestMethod.POST)
    public BaseResponse refundCalls(@RequestBody @Validated RequestRefundVo param){
        // Shares the RequestRefundVo type with adminRefund but is routed to a different service
        // method.
        return payCallBackService.refundCalls(param);
    }


    /**
     * 在线问诊对账业务查询
     */
    @ApiOperation(value = "在线问诊对账业务查询",notes = "在线问诊对账业务查询")
    @RequestMapping(value = "/businessBill",method = RequestMethod.POST)
    public BaseResponse<List<ServicePayBillEntity>> getBusinessBill(@RequestBody @Validated RequestBusinessBillVo param){
       return paymentService.getBusinessBill(param);
    }



    @RequestMapping(value = ("/getExpense"),method = RequestMethod.POST)
    @ApiOperation("费用查询")
    public  BaseResponse <List<ExpenseRespData>> getExpense(@RequestBody ExpenseReqSubject reqVo ){
        return paymentService.getExpense(reqVo);
    }

    /**
     * 退款调用
     */
    @ApiOperation(value = "退款调用",notes = "退款调用")
    @RequestMapping(value = "/adminRefund",method = RequestMethod.POST)
    public BaseResponse adminRefund(@RequestBody @Validated RequestRefundVo param){
        return payCallBackService.adminRefund(param);
    }
}
