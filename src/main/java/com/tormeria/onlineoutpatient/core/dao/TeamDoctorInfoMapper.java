package com.tormeria.onlineoutpatient.core.dao;

import com.tormeria.onlineoutpatient.common.dto.GetDoctorNetinquiryOrdersDTO;
import org.apache.ibatis.annotations.Mapper;

import java.util.List;

/** 团队医生持久层 */
@Mapper
public interface TeamDoctorInfoMapper {

    /** 查询与医生(含其团队)相关的问诊 id */
    List<String> queryAdmIds(GetDoctorNetinquiryOrdersDTO getDoctorNetinquiryOrdersDTO);
}
