/*
 * Declares the MyBatis data access for admission (问诊) records: lookups by admission id, order id
 * or medical record id, paged lists for doctor and management views, counts and statistics, and
 * status updates. The interface extends MyBatis-Plus BaseMapper, so generic insert, select-by-id
 * and update-by-id calls on AdmissionEntity sit beside the named statements declared here. Each
 * method runs the mapped statement whose id matches its name. The @Param names are the
 * placeholders those statements read, so renaming an annotation breaks the binding. Methods
 * returning a PageHelper Page are paged only when PageHelper.startPage is called on the same
 * thread just before the call; otherwise the Page holds every matching row.
 */
package com.tormeria.onlineoutpatient.core.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.onlineoutpatient.common.dto.MedicalOpinionDto;
import com.tormeria.onlineoutpatient.common.dto.PreInformParams;
import com.tormeria.onlineoutpatient.common.dto.QueryNewestOrderorAdmDTO;
import com.tormeria.onlineoutpatient.common.dto.RefundDataDTO;
import com.tormeria.onlineoutpatient.common.dto.admission.DocAdvisoryRecordReq;
import com.tormeria.onlineoutpatient.common.dto.admission.QuerySalesGradeReq;
import com.tormeria.onlineoutpatient.common.dto.iminform.AdmissionInfo;
import com.tormeria.onlineoutpatient.common.dto.iminform.CaseHistoryVo;
import com.tormeria.onlineoutpatient.common.dto.manager.OrderIdAndDealSeqRes;
import com.tormeria.onlineoutpatient.common.dto.order.OrderInfoListDto;
import com.tormeria.onlineoutpatient.common.vo.DocAdvisoryRecordVo;
import com.tormeria.onlineoutpatient.common.vo.MedicalRecordVo;
import com.tormeria.onlineoutpatient.common.vo.PatientMedicalRecordDetailsVo;
import com.tormeria.onlineoutpatient.core.model.AdmissionEntity;
import com.tormeria.onlineoutpatient.core.vo.AddDoctorMedicalOpinionReqVo;
import com.tormeria.onlineoutpatient.core.vo.AdmissionInfoParam;
import com.tormeria.onlineoutpatient.core.vo.AdmissionInfoVo;
import com.tormeria.onlineoutpatient.core.vo.DoctorAdmissionVoReq;
import com.tormeria.onlineoutpatient.core.vo.DoctorMedicalOpinionVoRes;
import com.tormeria.onlineoutpatient.core.vo.GetDoctorWebAdmissionVoReq;
import com.tormeria.onlineoutpatient.core.vo.GetDoctorWebAdmissionVoRes;
import com.tormeria.onlineoutpatient.core.vo.GetIMPatientAdmissionVoReq;
import com.tormeria.onlineoutpatient.core.vo.GetIMPatientAdmissionVoRes;
import com.tormeria.onlineoutpatient.core.vo.OrderAndAdmInfoVo;
import com.tormeria.onlineoutpatient.core.vo.ReqMgrWebAdmissionDetailInfoVo;
import com.tormeria.onlineoutpatient.core.vo.ReqMgrWebScheduleAdmissionVo;
import com.tormeria.onlineoutpatient.core.vo.ResMgrWebAdmissionDetailInfoVo;
import com.tormeria.onlineoutpatient.core.vo.ResMgrWebScheduleAdmissionVo;
import com.github.pagehelper.Page;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface AdmissionMapper extends BaseMapper<AdmissionEntity> {


    /**
     * 新增问诊记录，返回写入行数
     */
    Integer insertAdvisoryRecord(AdmissionEntity admissionEntity);

    /**
     * 按问诊ID只改非空字段，更新时间记为当前时间；返回更新行数
     */
    Integer update(AdmissionEntity admissionEntity);

    /**
     * 通过问诊ID获取问诊信息
     */
    AdmissionEntity findById(String xId);

    /**
     * 通过问诊ID获取问诊信息
     * @param id
     * @return
     */
    AdmissionEntity findByAdmId(@Param("xId") String id);

    /**
     * The id is bound as orderId; with a single-object return MyBatis yields null when no row
     * matches and throws TooManyResultsException when more than one does.
     */
    AdmissionEntity queryAdmByOrderId(@Param("orderId") String id);

    /**
     * 根据 用户id/患者id/慧医联合编码/服务类型/状态码 查询最新问诊/订单
     * @param queryNewestOrderorAdmDTO
     * @return
     */
    AdmissionEntity getNewestAdmission(QueryNewestOrderorAdmDTO queryNewestOrderorAdmDTO);

    /**
     * 查询图文文诊时间的问诊编号展示
     * @param doctorId
     * @return
     */
    PatientMedicalRecordDetailsVo queryCountdowm(@Param("xId") String doctorId);

    /**
     * 查询问诊时长
     * @param
     * @return
     */
    Integer queryAdvisoryTime(@Param("docId") String docId, @Param("patientId") String patientId, @Param("organId") String organId);

    /**
     * 查询预约挂号
     * @param id
     * @return
     */
    PreInformParams queryInformParams(String id);

    /**
     * 医生问诊记录
     * @param docAdvisoryRecordReq
     * @return
     */
    Page<DocAdvisoryRecordVo> queryDoctorIms(DocAdvisoryRecordReq docAdvisoryRecordReq);

    /**
     * 查询病历记录
     * @param doctorId
     * @param patientId
     * @return
     */
    List<MedicalRecordVo> queryMedicalRecord(@Param("doctorId") String doctorId, @Param("organId") String organId, @Param("patientId") String patientId, @Param("servType") Integer servType, @Param("doctorType") Integer doctorType);

    /**
     * 患者端查询病历记录
     * @param patientId
     * @return
     */
    List<MedicalRecordVo> queryMedicalRecordPatient(@Param("doctorId") String doctorId, @Param("organId") String organId, @Param("patientId") String patientId, @Param("servType") Integer servType, @Param("doctorType") Integer doctorType);

    /**
     * 查询问诊详情
     * @param admId
     * @return
     */
    List<MedicalRecordVo> queryMedicalRecordByAdmId(@Param("admId") String admId);

    /**
     *问诊统计
     * @param querySalesGradeReq
     * @return
     */
    Integer querySalesByTime(QuerySalesGradeReq querySalesGradeReq);

    //    根据ID 更新接诊人数
    Integer updateAdmNumber(@Param("id") String id,@Param("number") Integer admNumber);


    /**
     * 医生最新一条未结束的问诊单
     */
    AdmissionInfo queryImAdmissionInfo(String docId);

    /**
     * 通过问诊ID查询病历信息
     */
    CaseHistoryVo queryCaseHistory(String xId);


//查询最近的问诊记录
    List<AdmissionEntity> findRecentById(@Param("doctorId")String doctorId, @Param("organId")String hospitalCode, @Param("patientId")String patientId);

//    医生会诊
    Integer medicalOpinion(MedicalOpinionDto medicalOpinionDto);
    /**
     * 医生端查询对应时间段内历史问诊记录
     * @param getDoctorWebAdmissionVoReq
     * @return Page<GetDoctorWebAdmissionVoRes>
     */
    Page<GetDoctorWebAdmissionVoRes> getDoctorWebAdmission(GetDoctorWebAdmissionVoReq getDoctorWebAdmissionVoReq);

    /**
     * 查询门诊的问诊情况
     * @param reqMgrWebScheduleAdmissionVo
     * @return
     */
    Page<ResMgrWebScheduleAdmissionVo> getMgrWebScheduleAdmission(ReqMgrWebScheduleAdmissionVo reqMgrWebScheduleAdmissionVo);

    /**
     * 查询医生IM患者问诊单
     * @param getIMPatientAdmissionVoReq
     * @return List<GetIMPatientAdmissionVoRes>
     */
    List<GetIMPatientAdmissionVoRes> getDoctorWebIMPatientAdmission(GetIMPatientAdmissionVoReq getIMPatientAdmissionVoReq);

    /**
     * 查询医生新增IM患者问诊单  默认取最新问诊记录
     * @param getIMPatientAdmissionVo
     * @return GetIMPatientAdmissionVoRes
     */
    GetIMPatientAdmissionVoRes getDoctorWebIMPatientAdmissionAdd(GetIMPatientAdmissionVoReq getIMPatientAdmissionVo);

    /**
     * 查询门诊问诊详情  预约时统计问诊人数加一
     * @param reqMgrWebAdmissionDetailInfoVo
     * @return
     */
    ResMgrWebAdmissionDetailInfoVo getMgrWebAdmissionDetailInfo(ReqMgrWebAdmissionDetailInfoVo reqMgrWebAdmissionDetailInfoVo);

    /**
     * 更新admission
     * @param admId
     * @param admStatus
     * @param receptionTime
     */
    void updateAdmissionStatusById(@Param("admId")String admId,@Param("status") Integer admStatus,@Param("receptionTime") Date receptionTime);

    /**
     * 新增医生会诊
     * @param addDoctorMedicalOpinionReqVo
     * @return
     */
    Integer addDoctorMedicalOpinion(AddDoctorMedicalOpinionReqVo addDoctorMedicalOpinionReqVo);

    /**
     * 获取医生会诊记录
     * @param doctorAdmissionVoReq
     * @return
     */
    DoctorMedicalOpinionVoRes getDoctorMedicalOpinion(DoctorAdmissionVoReq doctorAdmissionVoReq);

    /**
     * 获取门诊问诊人统计总数
     * @param reqMgrWebScheduleAdmissionVo
     * @return
     */
    Integer getMgrWebScheduleAdmissionFinshedAccount(ReqMgrWebScheduleAdmissionVo reqMgrWebScheduleAdmissionVo);

    /**
     * 通过订单编号 调整问诊状态
     * @param orderId
     * @param admStatus
     */
    void updateStatusByOrderId(@Param("orderId")String orderId,@Param("admStatus") Integer admStatus);

    /**
     * 通过问诊ID 调整问诊状态，返回更新行数
     */
    Integer updateStatusByAdmId(@Param("admId")String admId,@Param("admStatus") Integer admStatus);

    /**
     * @Description: 通过userId获取视频复诊
     * @Param: [userId, appCode]
     * @return: java.util.List<com.tormeria.onlineoutpatient.core.model.AdmissionEntity>
     */
    List<AdmissionEntity> getAdmissionInfoByUserId(@Param("userId")String userId,@Param("appCode")String appCode);




    /**
     * 发送给HIS退款的问诊数据
     *
     * @param queryDTO 查询条件dto
     * @return List<RefundDataDTO>
     */
    List<RefundDataDTO> getAdmList(OrderInfoListDto queryDTO);

    /**
     * 通过问诊ID查询订单ID与交易流水号
     */
    OrderIdAndDealSeqRes selectDealSeqByAdmId(@Param("xId") String xId);

    /**
     * Reverse lookup from a medical record id to its admission;
     * OrderMapper.getEntiyMedicalRecordId is the counterpart on the order side.
     */
    AdmissionEntity findByMedicalRecordId(@Param("medicalRecordId") String medicalRecordId);

    /**
     * 按 admId 或 orderId 查询一条问诊信息，两者皆空时不返回
     */
    AdmissionInfoVo findInfo(AdmissionInfoParam admissionInfoParam);

    /**
     * 通过问诊ID查询订单与问诊信息
     */
    OrderAndAdmInfoVo getOrderAndAdmByAdmId(String admId);

    /**
     * 管理后台的问诊 根据医生id和医院编码查询可以使用处方单的总数
     * @param doctorId
     * @param organId
     * @param servType
     * @param statusList
     * @return
     */
    Integer getAdmissionTotal(@Param("doctorId") String doctorId, @Param("organId") String organId,@Param("servType") Integer servType,@Param("statusList") List<Integer> statusList);

    /**
     * @Description: 通过用户的手机号获取视频复诊
     * @Param: [benefitPhone, appCode]
     * @return: java.util.List<com.tormeria.onlineoutpatient.core.model.AdmissionEntity>
     */
    List<AdmissionEntity> getAdmissionInfoByBenefitPhone(@Param("benefitPhone")String benefitPhone,@Param("appCode")String appCode);
}
