/*
 * Declares the data access for the order table: lookups by order id, admission id, deal sequence
 * or medical record id, patient and doctor order lists, money and count totals for the management
 * console, and status updates. BaseMapper adds generic CRUD on OrderEntity. Lists come back in
 * three ways: paged by hand through startRow and pageSize arguments, as PageHelper Page results
 * that need PageHelper.startPage first, or as plain lists. The medical-record queries work in two
 * steps: one method collects order ids, and a second takes that id list plus a status list.
 */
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

    /**
     * The entity is bound under the name order, so the statement reads its fields as order.xxx;
     * the return is the affected-row count.
     */
    Integer updateOrderEntity(@Param("order") OrderEntity orderEntity);

    /**
     * Named lookup with one positional order id; findByOrderId binds the same kind of id by name
     * as orderId.
     */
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


    /**
     * The DTO is bound as condition, so its properties are read as condition.xxx;
     * countDoctorNetinquiryOrders takes the same object, so a list page and its total apply the
     * same filters.
     */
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


    /**
     * Filters by the fields of QueryOrderDto and returns a plain list, empty when nothing matches.
     */
    List<OrderEntity> getByTimeAndAppCode(QueryOrderDto queryOrderDto);

    /**
     * 查询覆诊 最新的订单
     * @param userId
     * @param organId
     * @return
     */
    OrderEntity selectByUserIdAndOrganId(@Param("userId") String userId, @Param("organId") String organId,@Param("servType") Integer servType);

    /**
     * Returns pay orders for the request's criteria as a plain list, without paging.
     */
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
    Double getPriceByAppCodeAndDoctorId(@Param("organId") String appCode,@Param("doctorId") String docId);

    /**
     * Returns order ids whose String list fits the orderIds argument of getDoctorMedicalRecords,
     * the second step of the doctor-side record lookup.
     */
    List<String> getOrderIdByDoctorNameAndPatientName(ReqDoctorMedicalRecordsVo reqDoctorMedicalRecordsVo);

    /**
     * Both lists are bound by name, as orderIds and status; pass the ids from
     * getOrderIdByDoctorNameAndPatientName here to finish the two-step lookup.
     */
    List<ResDoctorMedicalRecordsVo> getDoctorMedicalRecords(@Param("orderIds") List<String> orderIdList,@Param("status") List<Integer> statuList);

    /**
     * Patient-side counterpart of getDoctorMedicalRecords, with the same orderIds and status
     * bindings.
     */
    List<GetMedicalRecordResVo> getPatientMedicalRecordList(@Param("orderIds") List<String> orderIdList,@Param("status") List<Integer> statuList);

    /**
     * Collects order ids for the criteria in GetMedicalRecordReqVo; the list matches the orderIds
     * argument of getPatientMedicalRecordList.
     */
    List<String> getOrderIdByPatientId(GetMedicalRecordReqVo reqVo);


    /**
     * Takes one positional id and returns order id and deal sequence pairs, an empty list when
     * there are none.
     */
    List<OrderIdAndDealSeqRes> getOrderListBypatientId(String id);

    /**
     * Returns count rows for the filters in OrderListForCountReqVo.
     */
    List<OrderCountForMangVo> selectOrderCount(OrderListForCountReqVo orderListForCountReqVo);

    /**
     * Has the same request type and row type as selectOrderCount but runs its own statement.
     */
    List<OrderCountForMangVo> selectOrderCountByCreateTime(OrderListForCountReqVo orderListForCountReqVo);

    /**
     * Returns doctor ids as plain strings for the user bound as userId.
     */
    List<String> findDoctorIdsBg(@Param("userId") String userId);

    /**
     * Returns doctor ids for a patient, narrowed by an Integer code bound as type.
     */
    List<String> findDoctorIdsFastBuy(@Param("patientId") String patientId,@Param("type") Integer type);

    /**
     * Takes a doctorIds list and a type code; the String lists from findDoctorIdsBg and
     * findDoctorIdsFastBuy fit its doctorIds argument.
     */
    List<String> findDoctorByOrderCount(@Param("doctorIds") List<String> doctorIds,@Param("type") Integer type);

    /**
     * 通过排班id查询订单id
     * @param scheduleId 排班id
     * @return
     */
    List<String> findOrderByScheduleId(@Param("scheduleId") String scheduleId);

    /**
     * Like its neighbours, it takes OrderListForCountReqVo and returns OrderCountForMangVo rows,
     * so one filter object can feed the doctor, status, patient and waiting counts.
     */
    List<OrderCountForMangVo> selectOrderDocCount(OrderListForCountReqVo orderListForCountReqVo);

    List<OrderCountForMangVo> selectOrderStatusCount(OrderListForCountReqVo orderListForCountReqVo);

    List<OrderCountForMangVo> selectOrderStatusPatientCount(OrderListForCountReqVo orderListForCountReqVo);

    /**
     * Returns a list like its siblings, so an empty list rather than null means there are no rows.
     */
    List<OrderCountForMangVo> selectOrderStatusWaitingCount(OrderListForCountReqVo orderListForCountReqVo);

    /**
     * Writes the source value for one order id; the method is void, so the caller cannot see
     * whether any row matched.
     */
    void updateSmallProgramSource(@Param("orderId") String orderId,@Param("source") String source);

    /**
     * Binds the id by name as orderId; returns null when the order does not exist.
     */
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
