package com.tormeria.onlineoutpatient.core.service;

import com.tormeria.framework.page.PageResult;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.onlineoutpatient.common.dto.QueryDoctorNetinquiryOrdersDTO;
import com.tormeria.onlineoutpatient.common.dto.QueryPatientNetinquiryOrdersDTO;
import com.tormeria.onlineoutpatient.common.dto.admission.OrderInfoDTO;
import com.tormeria.onlineoutpatient.common.dto.order.OrderCreateDTO;
import com.tormeria.onlineoutpatient.common.dto.order.OrderCreateResponseDTO;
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
import com.tormeria.onlineoutpatient.core.model.OrderEntity;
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

import java.util.List;

/**
 * Methods return different wrappers: BaseResponse, ResultData, PageResult, or a bare value.
 * Callers must handle each method by its own return type. Only the bare-value methods pass a
 * failure up as a thrown exception or as whatever value they return.
 */
public interface OrderService {
    /**
     * The status is an Integer code, not an enum constant. Callers pass the numeric value and the
     * compiler does not restrict its range.
     */
    void updateStatusById(String string, Integer orderPayStatusEnum);

    /**
     * Returns the persistence entity itself, not a response wrapper.
     */
    OrderEntity findById(String string);
 /**
     * 创建订单
     *
     * @param orderCreateDto 创建订单dto
     * @return 创建订单响应dto
     */
    BaseResponse<OrderCreateResponseDTO> createOrder(OrderCreateDTO orderCreateDto);

    /**
     * 获取患者端的问诊订单数据
     *
     * @param patientDto 入参
     * @return 订单信息列表
     */
    ResultData<List<PatientNetinquiryOrderListVo>> getPatientNetinquiryOrders(QueryPatientNetinquiryOrdersDTO patientDto);

    /**
     * 获取医生端的问诊订单数据
     *
     * @param doctorDto 入参
     * @return 医生问诊订单分页数据
     */
    BaseResponse<PageUtil<DoctorNetinquiryOrderListVo>> getDoctorNetinquiryOrders(QueryDoctorNetinquiryOrdersDTO doctorDto);

    /**
     * 取消问诊订单
     *
     * @param reqVO 入参
     * @return
     */
    ResultData<Object> cancelOrder(CancelOrderReqVO reqVO);

    /**
     * 查询下单时间未超时的问诊单数据
     * @param code      appCode
     * @param timeOuT   下单超时时间
     * @return
     */
    BaseResponse<List<OrderInfoDTO>> getByTimeAndAppCode(String code, String timeOuT);

    /**
     * Returns a bare list, so there is no response code. An empty list is the only result shape
     * shown.
     */
    List<ResPatientPayOrderListVo> getPatientPayOrderList(ReqPatientPayOrderListVo orderListVo);

    /**
     * Unlike getPatientPayInfo and getPatientPaySuccessInfo, this lookup also takes an appCode
     * alongside the order id.
     */
    GetPatientPayOrderDetailVoRes getPatientPayOrderDetail(String orderId, String appCode);

    /**
     * Keyed by order id alone, with no appCode.
     */
    GetPatientPayInfoVoRes getPatientPayInfo(String orderId);

    /**
     * Keyed by order id alone, as getPatientPayInfo is.
     */
    GetPatientPaySuccessInfoVoRes getPatientPaySuccessInfo(String orderId);

  /**
   * Paged with the framework PageResult. getDoctorNetinquiryOrders uses PageUtil inside
   * BaseResponse instead, so the two paging shapes are not interchangeable.
   */
  PageResult<PatientNetOrderVoRes> getPatientOrderInfo(PatientNetOrdersReq reqVo);

    /**
     * 线下复诊自动对账，更新复诊单状态
     * @param reqVo
     */
    void updateOrderForReconciliation(UpdateOrderForReconciliationReqVo reqVo);

    /**
     * The result travels as a single String inside BaseResponse.
     */
    BaseResponse<String> getNoSourceByServType(QueryNoSourceDto queryNoSourceDto);

    /**
     * 获取医生的病历记录列表
     * @param reqDoctorMedicalRecordsVo
     * @return
     */
    List<ResDoctorMedicalRecordsVo> getDoctorMedicalRecords(ReqDoctorMedicalRecordsVo reqDoctorMedicalRecordsVo);

    /**
     * 获取医生病历详情
     *
     * @param reqDoctorMedicalRecordsInfoVo
     * @return
     */
    BaseResponse<ResDoctorMedicalRecordsInfoVo> getDoctorMedicalRecordsInfo(ReqDoctorMedicalRecordsInfoVo reqDoctorMedicalRecordsInfoVo);

    /**
     * 通过服务包订单id查询使用记录(初诊、重复初诊)
     * @param servicepkgOrderId
     * @return
     */
    List<OnlineOutPatientUseRecordVo> getOnlineByServicepkgOrderId(String servicepkgOrderId);

    /**
     * 病历夹查询
     * @param reqVo
     * @return
     */
    BaseResponse<List<GetMedicalRecordResVo>> getPatientMedicalRecordList(GetMedicalRecordReqVo reqVo);

    /**
     * 病历夹详情查询
     * @param reqVo
     * @return
     */
    BaseResponse<GetMedicalRecordDetailResVo> getMedicalRecordDetail(GetMedicalRecordDetailReqVo reqVo);

    /**
     * 查询就诊记录
     * @param reqVo
     * @return
     */
    BaseResponse<List<RegisteredRecordResVo>> medicalRecordsToHT(HisMedicalsReqVo reqVo);

    /**
     * 为每次就诊补上 HIS 的处方药品和检验检查报告
     * @param registeredRecordList
     * @param appCode
     */
    void fillPrescriptionsAndReports(List<RegisteredRecordResVo> registeredRecordList, String appCode);

    /**
     * Same request and response types as getCardNoAndCardId. The two are told apart only by name.
     */
    BaseResponse<GetCardNoResVoNew> getCardNo(GetCardNoReqVo reqVo);

    /**
     * Shares GetCardNoReqVo and GetCardNoResVoNew with getCardNo.
     */
    BaseResponse<GetCardNoResVoNew> getCardNoAndCardId(GetCardNoReqVo reqVo);

    /**
     * The outcome is a String inside BaseResponse.
     */
    BaseResponse<String> activityRegistered(ActivityRegisteredReqVo reqVo);

    /**
     * The only method here that declares a checked Exception. Every caller must catch it or
     * declare it.
     */
    BaseResponse<String> orderCheckForPlatform(OrderCheckForPlatformReqVo orderCheckForPlatformReqVo) throws Exception;

    /**
     * 通过服务包订单id查询使用记录(复诊)
     * @param servicepkgOrderId
     * @return
     */
    List<OnlineOutPatientUseRecordVo> getFollowUpByServicepkgOrderId(String servicepkgOrderId);

    /**
     * Looks up by order id alone and wraps the result in BaseResponse.
     */
    BaseResponse<MedOrderVo> getOrderDetail(String orderId);
}
