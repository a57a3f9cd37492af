package com.tormeria.onlineoutpatient.core.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.onlineoutpatient.core.model.InquiryServiceConfigEntity;
import org.apache.ibatis.annotations.Mapper;

/** 医生问诊服务配置持久层 */
@Mapper
public interface InquiryServiceConfigMapper extends BaseMapper<InquiryServiceConfigEntity> {
}
