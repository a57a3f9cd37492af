package com.tormeria.onlineoutpatient.core.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.onlineoutpatient.core.model.InquiryMchCodeEntity;
import org.apache.ibatis.annotations.Mapper;

/** 机构商户号及 HIS 配置持久层 */
@Mapper
public interface InquiryMchCodeMapper extends BaseMapper<InquiryMchCodeEntity> {
}
