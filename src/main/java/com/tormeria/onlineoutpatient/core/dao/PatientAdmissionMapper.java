package com.tormeria.onlineoutpatient.core.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.onlineoutpatient.core.model.PatientAdmission;
import org.apache.ibatis.annotations.Mapper;

/** 患者就诊登记持久层 */
@Mapper
public interface PatientAdmissionMapper extends BaseMapper<PatientAdmission> {
}
