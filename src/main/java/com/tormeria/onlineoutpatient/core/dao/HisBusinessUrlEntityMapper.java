package com.tormeria.onlineoutpatient.core.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.onlineoutpatient.core.model.HisBusinessUrlEntity;
import org.apache.ibatis.annotations.Mapper;

/** HIS 前置机域名配置持久层 */
@Mapper
public interface HisBusinessUrlEntityMapper extends BaseMapper<HisBusinessUrlEntity> {
}
