/*
 * Declares the order operations of the online outpatient service: creating and cancelling
 * consultation orders, listing them for patients and doctors, payment views for one admission,
 * medical record queries, card number lookups and reconciliation. The interface holds no state, so
 * any ordering between calls is left to the implementation. Results come back in several shapes:
 * BaseResponse, ResultData, PageResult, a BaseResponse around PageUtil, or a bare entity or list.
 * Callers must therefore unwrap each method according to its own return type.
 */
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
 * Some methods here return domain objects directly, while others wrap them. A caller has to check
 * each signature for where a failure would be reported.
 */
public interface OrderService {
    /**
     * Sets the status of the order with the given id. The void return gives the caller no signal
     * of whether a row matched. Status is a boxed Integer, so null compiles as an argument.
     */
    void updateStatusById(String id, Integer status);

    /**
     * Returns the persistence entity itself, with no response envelope, unlike most query methods
     * in this interface.
     */
    OrderEntity findById(String id);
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
     * 查询某天下单的问诊单数据
     * @param time      下单日期(yyyy-MM-dd)
     * @param appCode   appCode
     * @return
     */
    BaseResponse<List<OrderInfoDTO>> getByTimeAndAppCode(String time, String appCode);

    /**
     * Returns a bare list, so there is no envelope carrying an error code. An empty or failed
     * lookup has to be expressed through the list or an exception.
     */
    List<ResPatientPayOrderListVo> getPatientPayOrderList(ReqPatientPayOrderListVo orderListVo);

    /**
     * Looks up detail for one admission, with a card id passed alongside the admission id.
     */
    GetPatientPayOrderDetailVoRes getPatientPayOrderDetail(String admId, String cardId);

    /**
     * Keyed only by admission id, like getPatientPaySuccessInfo, with no card id to narrow the
     * lookup.
     */
    GetPatientPayInfoVoRes getPatientPayInfo(String admId);

    /**
     * Uses the same admission id key as getPatientPayInfo but returns a separate response type.
     */
    GetPatientPaySuccessInfoVoRes getPatientPaySuccessInfo(String admId);

  /**
   * Pages through the framework PageResult, whereas the doctor order list pages through PageUtil
   * inside a BaseResponse.
   */
  PageResult<PatientNetOrderVoRes> getPatientOrderInfo(PatientNetOrdersReq reqVo);

    /**
     * 线下复诊自动对账，更新复诊单状态
     * @param reqVo
     */
    void updateOrderForReconciliation(UpdateOrderForReconciliationReqVo reqVo);

    /**
     * The result is a single String inside BaseResponse, not a structured object.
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
     * Takes and returns the same types as getCardNoAndCardId. Callers pick between the two by
     * method, not by payload type.
     */
    BaseResponse<GetCardNoResVoNew> getCardNo(GetCardNoReqVo reqVo);

    /**
     * Shares GetCardNoReqVo and GetCardNoResVoNew with getCardNo.
     */
    BaseResponse<GetCardNoResVoNew> getCardNoAndCardId(GetCardNoReqVo reqVo);

    /**
     * Returns only a String payload inside BaseResponse.
     */
    BaseResponse<String> activityRegistered(ActivityRegisteredReqVo reqVo);

    /**
     * This is the only method in this interface declaring a checked Exception. Every caller must
     * catch it or declare it in turn.
     */
    BaseResponse<String> orderCheckForPlatform(OrderCheckForPlatformReqVo orderCheckForPlatformReqVo) throws Exception;

    /**
     * 通过服务包订单id查询使用记录(复诊)
     * @param servicepkgOrderId
     * @return
     */
    List<OnlineOutPatientUseRecordVo> getFollowUpByServicepkgOrderId(String servicepkgOrderId);

    /**
     * Looks up by order id and wraps the MedOrderVo in BaseResponse.
     */
    BaseResponse<MedOrderVo> getOrderDetail(String orderId);
}
