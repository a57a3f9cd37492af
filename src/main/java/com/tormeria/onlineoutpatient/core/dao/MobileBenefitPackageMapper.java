package com.tormeria.onlineoutpatient.core.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.onlineoutpatient.core.model.MobileBenefitPackageEntity;
import org.apache.ibatis.annotations.Mapper;

/** 移动权益包持久层 */
@Mapper
public interface MobileBenefitPackageMapper extends BaseMapper<MobileBenefitPackageEntity> {
}
