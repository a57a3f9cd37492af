package com.tormeria.onlineoutpatient.core.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.onlineoutpatient.core.model.HisBusinessConfigEntity;
import org.apache.ibatis.annotations.Mapper;

/** HIS 前置机业务接口配置持久层 */
@Mapper
public interface HisBusinessConfigMapper extends BaseMapper<HisBusinessConfigEntity> {
}
