package com.tormeria.onlineoutpatient.core.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.onlineoutpatient.common.dto.GetDoctorNetinquiryOrdersDTO;
import com.tormeria.onlineoutpatient.common.dto.QuiryDoctorNetinquiryOrderDTO;
import com.tormeria.onlineoutpatient.common.dto.QuiryPatientNetinquiryOrderDTO;
import com.tormeria.onlineoutpatient.common.dto.manager.OrderIdAndDealSeqRes;
import com.tormeria.onlineoutpatient.common.dto.order.QueryOrderInfoDTO;
import com.tormeria.onlineoutpatient.common.vo.NumberConsultationsVo;
import com.tormeria.onlineoutpatient.common.vo.QueryOrderTotalVo;
import com.tormeria.onlineoutpatient.common.vo.order.GetMedicalRecordReqVo;
import com.tormeria.onlineoutpatient.common.vo.order.GetMedicalRecordResVo;
import com.tormeria.onlineoutpatient.common.vo.order.PatientNetOrderVo;
import com.tormeria.onlineoutpatient.common.vo.order.PatientNetOrdersReq;
import com.tormeria.onlineoutpatient.common.vo.order.ReqDoctorMedicalRecordsVo;
import com.tormeria.onlineoutpatient.common.vo.order.ResDoctorMedicalRecordsVo;
import com.tormeria.onlineoutpatient.core.model.OrderEntity;
import com.tormeria.onlineoutpatient.core.vo.OrderCountForMangVo;
import com.tormeria.onlineoutpatient.core.vo.OrderListForCountReqVo;
import com.tormeria.onlineoutpatient.core.vo.QueryOrderDto;
import com.tormeria.onlineoutpatient.core.vo.ReqPatientPayOrderListVo;
import com.tormeria.onlineoutpatient.core.vo.ResPatientPayOrderListVo;
import com.github.pagehelper.Page;

import java.util.ArrayList;
import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface OrderMapper extends BaseMapper<OrderEntity>{

    Integer updateOrderEntity(@Param("order") OrderEntity orderEntity);

    OrderEntity findById(String orderId);

    /**
     * 查询问诊记录
     * @param appCode appCode
     * @param patientId patientId
     * @param orderStatus orderStatus
     * @param admStatus admStatus
     * @param startRow startRow
     * @param pageSize pageSize
     */
    List<QuiryPatientNetinquiryOrderDTO> getPatientNetinquiryOrders(@Param("userId") String userId,
                                                                    @Param("patientId") String patientId,
                                                                    @Param("orderStatus") String orderStatus,
                                                                    @Param("admStatus") String admStatus,
                                                                    @Param("startRow") Integer startRow,
                                                                    @Param("pageSize") Integer pageSize,
                                                                    @Param("appCode") String appCode,
                                                                    @Param("servType") Integer servType
    );


    List<QuiryDoctorNetinquiryOrderDTO> getDoctorNetinquiryOrders(@Param("condition") GetDoctorNetinquiryOrdersDTO getDoctorNetinquiryOrdersDTO);

    /**
     * Gives the total for the same condition object passed to getDoctorNetinquiryOrders; if the
     * two filters drift apart, page counts will disagree with the rows shown.
     */
    Integer countDoctorNetinquiryOrders(@Param("condition") GetDoctorNetinquiryOrdersDTO getDoctorNetinquiryOrdersDTO);

    /**
     * 查询当天问诊量, 判断患者的购买状态(判断是否复购)
     *
     * @param doctorId
     * @param organId
     * @param todayDate
     * @param servType
     * @return
     */
    Integer countDoctorTodayOrders(@Param("doctorId") String doctorId, @Param("organId") String organId,
                                   @Param("todayDate") String todayDate, @Param("servType") Integer servType);

    /**
     * 根据问诊ID获取订单信息
     *
     * @param admId
     * @return
     */
    OrderEntity findByAdmId(String admId);

    /**
     * 根据查询条件实收金额
     *
     * @param queryOrderInfoDTO
     * @return
     */
    QueryOrderTotalVo countSumPayAmount(QueryOrderInfoDTO queryOrderInfoDTO);


    /**
     * 根据查询条件获取应付金额
     *
     * @param queryOrderInfoDTO
     * @return
     */
    QueryOrderTotalVo countPayAmount(QueryOrderInfoDTO queryOrderInfoDTO);

    /**
     * 根据查询条件获取数量
     *
     * @param queryOrderInfoDTO
     * @return
     */
    QueryOrderTotalVo countNums(QueryOrderInfoDTO queryOrderInfoDTO);

    /**
     * 根据查询条件获取自费总金额
     *
     * @param queryOrderInfoDTO
     * @return
     */
    QueryOrderTotalVo countCountsOwnCost(QueryOrderInfoDTO queryOrderInfoDTO);


    List<OrderEntity> getByTimeAndAppCode(QueryOrderDto queryOrderDto);

    /**
     * 查询覆诊 最新的订单
     * @param userId
     * @param organId
     * @return
     */
    OrderEntity selectByUserIdAndOrganId(@Param("userId") String userId, @Param("organId") String organId,@Param("servType") Integer servType);

    List<ResPatientPayOrderListVo> getPatientPayOrderList(ReqPatientPayOrderListVo req);

    /**
     * Patient order list paged by PageHelper; without PageHelper.startPage immediately before the
     * call, the Page holds every match.
     */
    Page<PatientNetOrderVo> getPatientOrderInfo(PatientNetOrdersReq req);

    /**
     * 根据订单流水号查询订单信息
     * @param orderSeq
     * @return
     */
    OrderEntity getOrderByDealSeq(String orderSeq);

    /**
     * 修改订单状态
     * @param id
     */
    void updateStatusById(@Param("id") String id, @Param("orderStatus") Integer status);

//    根据医院编码 和 医生id获取价格
    Double getPriceByAppCodeAndDoctorId(@Param("organId") String organId,@Param("doctorId") String doctorId);

    List<String> getOrderIdByDoctorNameAndPatientName(ReqDoctorMedicalRecordsVo reqDoctorMedicalRecordsVo);

    List<ResDoctorMedicalRecordsVo> getDoctorMedicalRecords(@Param("orderIds") List<String> orderIdList,@Param("status") List<Integer> statusList);

    List<GetMedicalRecordResVo> getPatientMedicalRecordList(@Param("orderIds") List<String> orderIdList,@Param("status") List<Integer> statusList);

    List<String> getOrderIdByPatientId(GetMedicalRecordReqVo reqVo);


    List<OrderIdAndDealSeqRes> getOrderListBypatientId(String id);

    List<OrderCountForMangVo> selectOrderCount(OrderListForCountReqVo orderListForCountReqVo);

    List<OrderCountForMangVo> selectOrderCountByCreateTime(OrderListForCountReqVo orderListForCountReqVo);

    List<String> findDoctorIdsBg(@Param("userId") String userId);

    List<String> findDoctorIdsFastBuy(@Param("patientId") String patientId,@Param("type") Integer type);

    List<String> findDoctorByOrderCount(@Param("doctorIds") List<String> doctorIds,@Param("type") Integer type);

    /**
     * 通过排班id查询订单id
     * @param scheduleId 排班id
     * @return
     */
    List<String> findOrderByScheduleId(@Param("scheduleId") String scheduleId);

    List<OrderCountForMangVo> selectOrderDocCount(OrderListForCountReqVo orderListForCountReqVo);

    List<OrderCountForMangVo> selectOrderStatusCount(OrderListForCountReqVo orderListForCountReqVo);

    List<OrderCountForMangVo> selectOrderStatusPatientCount(OrderListForCountReqVo orderListForCountReqVo);

    List<OrderCountForMangVo> selectOrderStatusWaitingCount(OrderListForCountReqVo orderListForCountReqVo);

    void updateSmallProgramSource(@Param("orderId") String orderId,@Param("source") String source);

    OrderEntity findByOrderId(@Param("orderId") String orderId);


    /**
     * 查询问诊患者人数
     * @param statusList
     * @param organId 机构编码
     * @param servType
     * @param selectType
     * @return
     */
     List<NumberConsultationsVo> getNumberConsultations(@Param("statusList") ArrayList<Integer> statusList,@Param("organId") String organId, @Param("servType") Integer servType,
                                                     @Param("selectType") Integer selectType);

    /**
     * Works like getPatientNetinquiryOrders but keys on benefitPhone in place of userId and
     * patientId. startRow and pageSize go straight to the statement, so the caller computes the
     * offset: with pageSize 10, the third page starts at startRow 20.
     */
    List<QuiryPatientNetinquiryOrderDTO> getPatientNetinquiryOrdersByBenefitPhone(@Param("benefitPhone") String benefitPhone,@Param("orderStatus") String orderStatus,
                                                                                      @Param("admStatus") String admStatus, @Param("startRow") Integer startRow,
                                                                                      @Param("pageSize") Integer pageSize,
                                                                                      @Param("appCode") String appCode,
                                                                                      @Param("servType") Integer servType);
    /**
     * Looks up the order for a medical record id bound as medicalRecordId; counterpart of
     * AdmissionMapper.findByMedicalRecordId.
     */
    OrderEntity getEntiyMedicalRecordId(@Param("medicalRecordId")String medicalRecordId);
}
