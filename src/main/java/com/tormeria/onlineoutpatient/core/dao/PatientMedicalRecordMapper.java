package com.tormeria.onlineoutpatient.core.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.onlineoutpatient.core.model.PatientMedicalRecordEntity;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/** 患者病历持久层 */
@Mapper
public interface PatientMedicalRecordMapper extends BaseMapper<PatientMedicalRecordEntity> {

    /** 按病历 id 查询 */
    PatientMedicalRecordEntity findById(@Param("xId") String xId);

    /** 新增病历，返回影响行数 */
    Integer insertPatientMedicalRecord(PatientMedicalRecordEntity patientMedicalRecordEntity);
}
