/*
 * Exposes HTTP endpoints under /order for online outpatient orders: patient and doctor order
 * lists, cancelling unpaid orders, payment pages, reconciliation, follow-up medical records, card
 * numbers, activity registration and platform order checks. Each handler optionally checks request
 * validation, then delegates to OrderService, except the HT records endpoint, which delegates to
 * OfflineMedicalRecordsManage. The controller keeps no state beyond these two injected
 * collaborators, so calls carry no order dependency here. Results come back in two envelopes:
 * ResultData for the patient list and cancellation, and BaseResponse elsewhere, which is either
 * built here with success or passed through from the service.
 */
package com.tormeria.onlineoutpatient.core.api;

import com.tormeria.framework.page.PageResult;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.onlineoutpatient.common.dto.QueryDoctorNetinquiryOrdersDTO;
import com.tormeria.onlineoutpatient.common.dto.QueryPatientNetinquiryOrdersDTO;
import com.tormeria.onlineoutpatient.common.dto.admission.OrderInfoDTO;
import com.tormeria.onlineoutpatient.common.dto.order.QueryNoSourceDto;
import com.tormeria.onlineoutpatient.common.util.ResultData;
import com.tormeria.onlineoutpatient.common.vo.CancelOrderReqVO;
import com.tormeria.onlineoutpatient.common.vo.DoctorNetinquiryOrderListVo;
import com.tormeria.onlineoutpatient.common.vo.GetCardNoReqVo;
import com.tormeria.onlineoutpatient.common.vo.PatientNetinquiryOrderListVo;
import com.tormeria.onlineoutpatient.common.vo.RegisteredRecordResVo;
import com.tormeria.onlineoutpatient.common.vo.UpdateOrderForReconciliationReqVo;
import com.tormeria.onlineoutpatient.common.vo.order.GetMedicalRecordDetailReqVo;
import com.tormeria.onlineoutpatient.common.vo.order.GetMedicalRecordDetailResVo;
import com.tormeria.onlineoutpatient.common.vo.order.GetMedicalRecordReqVo;
import com.tormeria.onlineoutpatient.common.vo.order.GetMedicalRecordResVo;
import com.tormeria.onlineoutpatient.common.vo.order.OnlineOutPatientUseRecordVo;
import com.tormeria.onlineoutpatient.common.vo.order.PatientNetOrderVoRes;
import com.tormeria.onlineoutpatient.common.vo.order.PatientNetOrdersReq;
import com.tormeria.onlineoutpatient.common.vo.order.ReqDoctorMedicalRecordsInfoVo;
import com.tormeria.onlineoutpatient.common.vo.order.ReqDoctorMedicalRecordsVo;
import com.tormeria.onlineoutpatient.common.vo.order.ResDoctorMedicalRecordsInfoVo;
import com.tormeria.onlineoutpatient.common.vo.order.ResDoctorMedicalRecordsVo;
import com.tormeria.onlineoutpatient.core.business.offlinemedicalrecords.OfflineMedicalRecordsManage;
import com.tormeria.onlineoutpatient.core.config.annotation.DoctorAppTag;
import com.tormeria.onlineoutpatient.core.config.annotation.PatientAppTag;
import com.tormeria.onlineoutpatient.core.service.OrderService;
import com.tormeria.onlineoutpatient.core.utils.PageUtil;
import com.tormeria.onlineoutpatient.core.vo.ActivityRegisteredReqVo;
import com.tormeria.onlineoutpatient.core.vo.GetCardNoResVoNew;
import com.tormeria.onlineoutpatient.core.vo.GetPatientPayInfoVoRes;
import com.tormeria.onlineoutpatient.core.vo.GetPatientPayOrderDetailVoRes;
import com.tormeria.onlineoutpatient.core.vo.GetPatientPaySuccessInfoVoRes;
import com.tormeria.onlineoutpatient.core.vo.HisMedicalsReqVo;
import com.tormeria.onlineoutpatient.core.vo.MedOrderVo;
import com.tormeria.onlineoutpatient.core.vo.OrderCheckForPlatformReqVo;
import com.tormeria.onlineoutpatient.core.vo.ReqPatientPayOrderListVo;
import com.tormeria.onlineoutpatient.core.vo.ResPatientPayOrderListVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 订单相关API
 */
@RestController
@RequestMapping("/order")
@Api(tags = "订单相关API")
public class OrderController {
    @Resource
    private OrderService orderService;

    /**
     * Injected by type; used only by medicalRecordsToHT.
     */
    @Autowired
    private OfflineMedicalRecordsManage offlineMedicalRecordsManage;

    /**
     * 获取网络门诊订单列表信息
     *
     * @param queryDTO 分页对象
     * @return ResultData<List<PatientNetinquiryOrderListVo>>
     */
    @ApiOperation(value = "获取患者订单列表信息", notes = "获取患者订单列表信息")
    @RequestMapping(value = "/patientNetinquiryList", method = RequestMethod.POST)
    @PatientAppTag
    public ResultData<List<PatientNetinquiryOrderListVo>> getPatientNetinquiryOrders(
            @RequestBody @Validated QueryPatientNetinquiryOrdersDTO queryDTO, BindingResult bindingResult) {
        // Because a BindingResult parameter follows the @Validated body, Spring records constraint
        // violations here instead of throwing, so the handler must check it before the service
        // sees an invalid DTO.
        if (bindingResult.hasErrors()) {
            // A raw ResultData is built, so the generic type is unchecked; only the first field
            // error's default message reaches the caller, even when several fields fail.
            return new ResultData().error(bindingResult.getFieldError().getDefaultMessage());
        }
        // The service builds the whole ResultData envelope, so success codes and empty-list
        // handling are decided there, not here.
        return orderService.getPatientNetinquiryOrders(queryDTO);
    }

    /**
     * 获取网络门诊医生端接口
     *
     * @param queryDTO 分页对象
     * @return BaseResponse<PageUtil<DoctorNetinquiryOrderListVo>>
     */
    @ApiOperation(value = "获取医生订单列表信息", notes = "获取医生订单列表信息")
    @RequestMapping(value = "/doctorNetinquiryList", method = RequestMethod.POST)
    @DoctorAppTag
    public BaseResponse<PageUtil<DoctorNetinquiryOrderListVo>> getDoctorNetinquiryOrders(
            @RequestBody @Validated QueryDoctorNetinquiryOrdersDTO queryDTO, BindingResult bindingResult) {
        // Same validation guard as the patient list, but errors are wrapped in BaseResponse to
        // match this endpoint's return type.
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        // The service returns the paged BaseResponse as is; the controller adds no paging logic.
        return orderService.getDoctorNetinquiryOrders(queryDTO);
    }

    /**
     * 前台调取接口取消未支付订单
     *
     * @param param 取消订单请求
     * @return ResultData<Object>
     */
    @PatientAppTag
    @ApiOperation(value = "取消待支付订单", notes = "取消待支付订单")
    @RequestMapping(value = "/cancelOrder", method = RequestMethod.POST)
    public ResultData<Object> cancelOrder(@RequestBody @Validated CancelOrderReqVO param, BindingResult bindingResult) {
        // Invalid cancel requests stop here, so the service only receives a CancelOrderReqVO that
        // passed its constraints.
        if (bindingResult.hasErrors()) {
            return new ResultData().error(bindingResult.getFieldError().getDefaultMessage());
        }
        // The service decides whether the order is still cancellable and reports the outcome in
        // the returned ResultData.
        return orderService.cancelOrder(param);
    }

    /**
     * @Description: 对账平台应用
     * @return: com.tormeria.framework.response.BaseResponse<java.util.List<com.tormeria.onlineoutpatient.common.dto.admission.OrderInfoDTO>>
     */
    @ApiOperation(value = "对账平台应用", notes = "对账平台应用")
    @RequestMapping(value = "/bystatusdesc", method = RequestMethod.POST)
    public BaseResponse<List<OrderInfoDTO>> getByTimeAndAppCode(@RequestParam("time") String time,
                                                                @RequestParam("appCode") String appCode) {

        // Both query parameters are required by @RequestParam's default, so a missing one is
        // rejected by Spring before this line; time is passed on as an unparsed string.
        return orderService.getByTimeAndAppCode(time,appCode);
    }

    /**
     * 患者端缴费订单列表
     *
     * @param reqPatientPayOrderListVo
     */
    @ApiOperation(value = "患者端缴费订单列表", notes = "患者端缴费订单列表")
    @RequestMapping(value = "/getPatientPayOrderList", method = RequestMethod.POST)
    public BaseResponse<List<ResPatientPayOrderListVo>> getPatientPayOrderList(@RequestBody @Validated ReqPatientPayOrderListVo reqPatientPayOrderListVo, BindingResult bindingResult) {
        // Validation errors short-circuit with BaseResponse.error and the service is not called.
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        // The service returns a bare list, so success is always reported once it returns; an empty
        // list still yields a success response.
        return BaseResponse.success(orderService.getPatientPayOrderList(reqPatientPayOrderListVo));
    }

    /**
     * 患者端缴费订单详情
     *
     * @param admId
     * @param cardId
     */
    @ApiOperation(value = "患者端缴费订单详情", notes = "患者端缴费订单详情")
    @RequestMapping(value = "/getPatientPayOrderDetail", method = RequestMethod.GET)
    public BaseResponse<GetPatientPayOrderDetailVoRes> getPatientPayOrderDetail(
            String admId, String cardId) {
        // admId and cardId carry no annotations, so Spring binds them from same-named query
        // parameters and passes null for any that are absent.
        return BaseResponse.success(orderService.getPatientPayOrderDetail(admId, cardId));
    }

    /**
     * 患者端缴费页面获取支付信息
     *
     * @param admId
     */
    @ApiOperation(value = "患者端缴费页面获取支付信息", notes = "患者端缴费页面获取支付信息")
    @RequestMapping(value = "/getPatientPayInfo", method = RequestMethod.GET)
    public BaseResponse<GetPatientPayInfoVoRes> getPatientPayInfo(String admId) {
        // admId binds from the query string by name; if omitted, null reaches the service.
        GetPatientPayInfoVoRes getPatientPayInfoVoRes = orderService.getPatientPayInfo(admId);
        // Any non-exceptional service result, including null, is wrapped as success.
        return BaseResponse.success(getPatientPayInfoVoRes);
    }

    /**
     * 患者端缴费页面获取支付成功信息
     *
     * @param admId
     */
    @ApiOperation(value = "患者端缴费页面获取支付成功信息", notes = "患者端缴费页面获取支付成功信息")
    @RequestMapping(value = "/getPatientPaySuccessInfo", method = RequestMethod.GET)
    public BaseResponse<GetPatientPaySuccessInfoVoRes> getPatientPaySuccessInfo(String admId) {
        // Same binding as getPatientPayInfo: admId comes from the query string and may be null.
        GetPatientPaySuccessInfoVoRes getPatientPaySuccessInfoVoRes = orderService.getPatientPaySuccessInfo(admId);
        // Success is reported whenever the service returns without throwing.
        return BaseResponse.success(getPatientPaySuccessInfoVoRes);
    }

    /**
     * @描述: 为账单服务接口
     * @参数:[updateOrderForReconciliationReqVo]
     * @返回值:com.tormeria.framework.response.BaseResponse
     */
    @ApiOperation(value = "账单服务接口", notes = "为账单服务接口")
    @RequestMapping(value = "/updateOrderForReconciliation", method = RequestMethod.POST)
    public BaseResponse updateOrderForReconciliation(@Valid @RequestBody UpdateOrderForReconciliationReqVo updateOrderForReconciliationReqVo) {
        // With @Valid but no BindingResult parameter, a constraint failure makes Spring throw
        // before this method runs, so this line only sees valid input.
        orderService.updateOrderForReconciliation(updateOrderForReconciliationReqVo);
        // The response carries no data; failures surface only as exceptions from the service.
        return BaseResponse.success();
    }


    /**
     * 获取网络门诊患者订单列表信息
     * @param reqVo
     */
    @ApiOperation(value = "获取网络门诊患者订单列表信息", notes = "获取网络门诊患者订单列表信息")
    @RequestMapping(value = "/patientOrderInfoList", method = RequestMethod.POST)
    @PatientAppTag
    public BaseResponse<PageResult<PatientNetOrderVoRes>> getPatientOrderInfo(
            @RequestBody @Validated PatientNetOrdersReq reqVo,
            BindingResult bindingResult) {
        // Rejects the paging request before the service runs if any field constraint fails.
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        // The service returns a PageResult, and this handler wraps it as a success.
        return BaseResponse.success(orderService.getPatientOrderInfo(reqVo));
    }

    /**
     * 查询在线问诊是否还有号源
     *
     * @param queryNoSourceDto 服务类型
     */
    @PatientAppTag
    @ApiOperation("查询在线问诊是否还有号源")
    @RequestMapping(value = "/getnosourcebyservtype", method = RequestMethod.POST)
    public BaseResponse<String> getNoSourceByServType(@RequestBody @Validated QueryNoSourceDto queryNoSourceDto,
                                                      BindingResult bindingResult) {
        // Validation happens before checking availability, so a malformed service type never
        // reaches the lookup.
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        // The service supplies the BaseResponse, including the string result and whether
        // availability counts as success or error.
        return orderService.getNoSourceByServType(queryNoSourceDto);
    }

    /**
     * 查询当前时间
     */
    @ApiOperation("查询当前时间")
    @RequestMapping(value = "/getdate", method = RequestMethod.POST)
    public BaseResponse<Object> getDate(){
        // Returns the server's current time at the moment of the call, serialised by the
        // configured message converter, so clients can read the server clock.
        return BaseResponse.success(new Date());
    }

    /**
     * 查询医生端就诊记录列表-线上就诊记录
     * @param reqDoctorMedicalRecordsVo
     * @param bindingResult
     * @return BaseResponse<List<ResDoctorMedicalRecordsVo>>
     */
    @DoctorAppTag
    @ApiOperation("查询医生端就诊记录列表-线上就诊记录")
    @RequestMapping(value = "/getDoctorMedicalRecords", method = RequestMethod.POST)
    public BaseResponse<List<ResDoctorMedicalRecordsVo>> getDoctorMedicalRecords(@RequestBody @Validated ReqDoctorMedicalRecordsVo reqDoctorMedicalRecordsVo,
                                                                                 BindingResult bindingResult){
        // Same first-field-error guard as the other validated doctor endpoints.
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        // The service returns a list, which is wrapped as success even when it is empty.
        return BaseResponse.success(orderService.getDoctorMedicalRecords(reqDoctorMedicalRecordsVo));
    }

    /**
     * 医患关系医生端就诊详情
     * @param reqDoctorMedicalRecordsInfoVo
     * @param bindingResult
     * @return BaseResponse<ResDoctorMedicalRecordsInfoVo>
     */
    @DoctorAppTag
    @ApiOperation("医患关系医生端就诊详情")
    @RequestMapping(value = "/getDoctorMedicalRecordsInfo", method = RequestMethod.POST)
    public BaseResponse<ResDoctorMedicalRecordsInfoVo> getDoctorMedicalRecordsInfo(@RequestBody @Validated ReqDoctorMedicalRecordsInfoVo reqDoctorMedicalRecordsInfoVo,
                                                                                 BindingResult bindingResult){
        // Rejects an invalid detail request before the service is called.
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        // Unlike the list endpoint above, the detail response envelope comes from the service, so
        // it can report not-found or other errors itself.
        return orderService.getDoctorMedicalRecordsInfo(reqDoctorMedicalRecordsInfoVo);
    }

    /**
     * 根据服务包订单id查询在线咨询使用记录
     * @param servicepkgOrderId
     */
    @ApiOperation("根据服务包订单id查询在线咨询使用记录")
    @GetMapping("/getByServicepkgOrderId")
    public BaseResponse<List<OnlineOutPatientUseRecordVo>>  getByServicepkgOrderId(@RequestParam("servicepkgOrderId") String servicepkgOrderId){
        // servicepkgOrderId is a required query parameter; the service returns the
        // online-consultation usage records, which are wrapped as success.
        return BaseResponse.success(orderService.getOnlineByServicepkgOrderId(servicepkgOrderId));
    }

    /**
     * 根据服务包订单id查询复诊开药使用记录
     * @param servicepkgOrderId
     */
    @ApiOperation("根据服务包订单id查询复诊开药使用记录")
    @GetMapping("/getFollowUpByServicepkgOrderId")
    public BaseResponse<List<OnlineOutPatientUseRecordVo>>  getFollowUpByServicepkgOrderId(@RequestParam("servicepkgOrderId") String servicepkgOrderId){
        // Mirrors the endpoint above but asks the service for follow-up prescription usage records
        // for the same service package order id.
        return BaseResponse.success(orderService.getFollowUpByServicepkgOrderId(servicepkgOrderId));
    }

    /**
     * 随访病历列表
     * @param getMedicalRecordReqVo
     * @param bindingResult
     * @return BaseResponse<List<GetMedicalRecordResVo>>
     */
    @ApiOperation(value = "随访病例列表", notes = "随访病例列表")
    @RequestMapping(value = "/getMedicalRecordList", method = RequestMethod.POST)
    public BaseResponse<List<GetMedicalRecordResVo>> getPatientMedicalRecordList
            (@RequestBody @Validated GetMedicalRecordReqVo getMedicalRecordReqVo, BindingResult bindingResult) {
        // Invalid follow-up record queries are answered with the first field error and never reach
        // the service.
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        // The service produces the full BaseResponse, so an empty result or an error is signalled
        // there.
        return orderService.getPatientMedicalRecordList(getMedicalRecordReqVo);
    }

    /**
     * 随访病历详情
     * @param getMedicalRecordDetailReqVo
     * @param bindingResult
     * @return BaseResponse<GetMedicalRecordDetailResVo>
     */
    @ApiOperation(value = "随访病例详情", notes = "随访病例详情")
    @RequestMapping(value = "/getMedicalRecordDetail", method = RequestMethod.POST)
    public BaseResponse<GetMedicalRecordDetailResVo> getMedicalRecordDetail
            (@RequestBody @Validated GetMedicalRecordDetailReqVo getMedicalRecordDetailReqVo, BindingResult bindingResult) {
        // Same validation guard before the follow-up record detail lookup.
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        // The detail envelope is returned unchanged from the service.
        return orderService.getMedicalRecordDetail(getMedicalRecordDetailReqVo);
    }

    /**
     * 历史病例to航天
     * @param hisMedicalsReqVo
     * @param bindingResult
     * @return com.tormeria.framework.response.BaseResponse<java.util.List<com.tormeria.onlineoutpatient.common.vo.RegisteredRecordResVo>>
     */
    @DoctorAppTag
    @ApiOperation("历史病例to航天")
    @RequestMapping(value = "/medicalRecordsToHT", method = RequestMethod.POST)
    public BaseResponse<List<RegisteredRecordResVo>> medicalRecordsToHT(@RequestBody @Validated HisMedicalsReqVo hisMedicalsReqVo,
               BindingResult bindingResult){
        // Validation runs before the request is handed to the offline records component.
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        // The only handler backed by OfflineMedicalRecordsManage rather than OrderService; its
        // BaseResponse is returned unchanged.
        return offlineMedicalRecordsManage.medicalRecords(hisMedicalsReqVo);
    }

    /**
     * 获取病历号
     * @param getCardNoReqVo
     * @param bindingResult
     */
    @ApiOperation("获取病历号")
    @RequestMapping(value = "/getCardNo", method = RequestMethod.POST)
    public BaseResponse<GetCardNoResVoNew> getCardNo(@RequestBody @Validated GetCardNoReqVo getCardNoReqVo,
                                           BindingResult bindingResult){
        // Checks GetCardNoReqVo constraints first; getCardNoAndCardId below applies the same check
        // to the same request type.
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        // Delegates to getCardNo; the sibling endpoint below calls getCardNoAndCardId with an
        // identical request, so the service chooses which fields to fill.
        return orderService.getCardNo(getCardNoReqVo);
    }

    /**
     * 活动挂号
     * @param activityRegisteredReqVo
     * @param bindingResult
     * @return com.tormeria.framework.response.BaseResponse<java.lang.String>
     */
    @ApiOperation(value = "活动挂号", notes = "活动挂号")
    @RequestMapping(value = "/activityRegistered", method = RequestMethod.POST)
    public BaseResponse<String> activityRegistered(@RequestBody @Validated ActivityRegisteredReqVo activityRegisteredReqVo,
                                                         BindingResult bindingResult) {
        // Rejects an invalid registration request before the service is called.
        if (bindingResult.hasErrors()) {
            // Returns only the first field error's message, with no service call.
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        // Registration success or failure is decided by the service, whose BaseResponse<String> is
        // returned as is.
        return orderService.activityRegistered(activityRegisteredReqVo);
    }

    /**
     * @Description: 监管平台订单校验
     * @return: com.tormeria.framework.response.BaseResponse<java.lang.String>
     */
    @ApiOperation(value = "监管平台订单校验", notes = "监管平台订单校验")
    @RequestMapping(value = "/orderCheckForPlatform", method = RequestMethod.POST)
    public BaseResponse<String> orderCheckForPlatform(@RequestBody @Validated OrderCheckForPlatformReqVo orderCheckForPlatformReqVo,
                                                         BindingResult bindingResult) throws Exception {
        // Validation failures return early; this check is done before any service call that might
        // throw.
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        // Checked exceptions from the service are not caught here; they propagate out of the
        // handler through the throws clause.
        return orderService.orderCheckForPlatform(orderCheckForPlatformReqVo);
    }

    /**
     * 获取卡详情返回的病历号以及id
     * @param getCardNoReqVo
     * @param bindingResult
     * @return com.tormeria.framework.response.BaseResponse<com.tormeria.onlineoutpatient.core.vo.GetCardNoResVoNew>
     */
    @ApiOperation("获取卡详情返回的病历号以及id")
    @RequestMapping(value = "/getCardNoAndCardId", method = RequestMethod.POST)
    public BaseResponse<GetCardNoResVoNew> getCardNoAndCardId(@RequestBody @Validated GetCardNoReqVo getCardNoReqVo,
                                                                 BindingResult bindingResult){
        // Same request type and guard as getCardNo, so both endpoints accept the same payload.
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        // Uses a different service method than getCardNo; the response carries both the card
        // number and the id.
        return orderService.getCardNoAndCardId(getCardNoReqVo);
    }

    /**
     * Read-only GET lookup of a follow-up order's details by id, with no validation object and no
     * BindingResult.
     */
    @ApiOperation("医药云获取复诊订单详情")
    @RequestMapping(value = "/getOrderDetail",method = RequestMethod.GET)
    public BaseResponse<MedOrderVo> getOrderDetail(@RequestParam(value = "orderId") String orderId){
        // orderId is a required query parameter, so Spring rejects a missing id before this call;
        // the service builds the whole BaseResponse, including any not-found result.
        return orderService.getOrderDetail(orderId);
    }
}
