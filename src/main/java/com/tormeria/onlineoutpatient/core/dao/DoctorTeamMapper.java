package com.tormeria.onlineoutpatient.core.dao;

import org.apache.ibatis.annotations.Mapper;

/** 医生团队持久层 */
@Mapper
public interface DoctorTeamMapper {
}
