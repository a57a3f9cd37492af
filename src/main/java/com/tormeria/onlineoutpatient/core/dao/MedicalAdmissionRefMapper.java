/*
 * Declares the queries over the link between follow-up visits (复诊) and admissions: a paged
 * admission list per user, one admission's patient and doctor details, a paged IM list, doctor
 * statistics, and pharmacy and store info. Paging here uses MyBatis-Plus IPage and Page rather
 * than PageHelper. The page object passed as the first argument supplies the current page and
 * size, and the returned IPage carries the rows. BaseMapper adds generic CRUD on
 * MedicalAdmissionRefEntity.
 */
package com.tormeria.onlineoutpatient.core.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.tormeria.onlineoutpatient.core.model.InquiryDrugstoreEntity;
import com.tormeria.onlineoutpatient.core.model.MedicalAdmissionRefEntity;
import com.tormeria.onlineoutpatient.core.vo.DoctorStatisticsReqVo;
import com.tormeria.onlineoutpatient.core.vo.DoctorStatisticsVo;
import com.tormeria.onlineoutpatient.core.vo.nczk.dto.QueryPatOrderListDto;
import com.tormeria.onlineoutpatient.core.vo.nczk.vo.OnlinePharmaceOrStoreResVo;
import com.tormeria.onlineoutpatient.core.vo.nczk.vo.ZkFbImInfoListDocReqVo;
import com.tormeria.onlineoutpatient.core.vo.nczk.vo.ZkFbImInfoListResVo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 复诊问诊关联表持久层
 */
@Mapper
public interface MedicalAdmissionRefMapper extends BaseMapper<MedicalAdmissionRefEntity> {

    /**
     * 查询关联问诊
     * @param page 分页参数
     * @param userId 用户id
     * @param preStatus 搜索状态
     * @param searchParam 搜索参数
     * @return IPage<QueryPatOrderListDto>
     */
    IPage<QueryPatOrderListDto> queryAdmByUserIdPage(IPage<MedicalAdmissionRefEntity> page, @Param("userId") String userId, @Param("preStatus") String preStatus,@Param("searchParam") String searchParam);

    /**
     * 查询患者、医生相关信息
     * @param admId 问诊id
     * @return QueryPatOrderListDto
     */
    QueryPatOrderListDto queryAdmByAdmId(@Param("admId") String admId);

    /**
     * 查询zkfb所有im列表
     * @param page
     * @param zkFbImInfoListDocReqVo
     * @return IPage<ZkFbImInfoListResVo>
     */
    IPage<ZkFbImInfoListResVo> queryImInfoList(Page page,ZkFbImInfoListDocReqVo zkFbImInfoListDocReqVo);

    /**
     * @Description: 病例筛选医生Statistics详情数据：根据慧医联合编码集合和病例筛选时间获取问诊所属医生数据（医生姓名、职称）
     * @Param: [doctorStatisticsReqVo]
     * @return: java.util.List<com.tormeria.onlineoutpatient.core.vo.DoctorStatisticsVo>
     */
    List<DoctorStatisticsVo> getDoctorsScreenedByOrder(DoctorStatisticsReqVo doctorStatisticsReqVo);

    /**
     * @Description: 问诊患者Statistics详情数据：根据慧医联合编码集合和问诊患者时间获取问诊所属医生数据（医生姓名、职称）
     * @Param: [doctorStatisticsReqVo]
     * @return: java.util.List<com.tormeria.onlineoutpatient.core.vo.DoctorStatisticsVo>
     */
    List<DoctorStatisticsVo> getDoctorsPatientByOrder(DoctorStatisticsReqVo doctorStatisticsReqVo);

    /**
     * @Description: 在线药房info
     * @Param: [onlineStoreResVo]
     * @return: java.util.List<com.tormeria.onlineoutpatient.core.model.InquiryDrugstoreEntity>
     */
    List<InquiryDrugstoreEntity> getOnlinePharmaceInfo(OnlinePharmaceOrStoreResVo onlineStoreResVo);
    /**
     * @Description: 在线药店info
     * @Param: [onlineStoreResVo]
     * @return: java.util.List<com.tormeria.onlineoutpatient.core.model.InquiryDrugstoreEntity>
     */
    List<InquiryDrugstoreEntity> getOnlineStoreInfo(OnlinePharmaceOrStoreResVo onlineStoreResVo);
}
