package com.tormeria.onlineoutpatient.core.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.onlineoutpatient.core.model.PatientEntity;
import com.tormeria.onlineoutpatient.core.vo.ResPatientInformationVo;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/** 患者持久层 */
@Mapper
public interface PatientMapper extends BaseMapper<PatientEntity> {

    /** 按患者 id 查询患者 */
    PatientEntity findOneByPatientId(@Param("patientId") String patientId);

    /** 按患者 id 查询患者信息 */
    ResPatientInformationVo getPatientById(@Param("patientId") String patientId);

    /** 按 xId 更新非空字段，返回影响行数 */
    Integer update(PatientEntity patientEntity);
}
