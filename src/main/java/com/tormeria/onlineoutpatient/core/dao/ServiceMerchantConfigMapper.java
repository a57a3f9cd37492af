package com.tormeria.onlineoutpatient.core.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.onlineoutpatient.core.model.ServiceMerchantConfigEntity;
import org.apache.ibatis.annotations.Mapper;

/** 医服商户配置持久层 */
@Mapper
public interface ServiceMerchantConfigMapper extends BaseMapper<ServiceMerchantConfigEntity> {
}
