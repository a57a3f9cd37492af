package com.tormeria.onlineoutpatient.core.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.onlineoutpatient.core.model.EvaluationEntity;
import org.apache.ibatis.annotations.Mapper;

/** 问诊评价持久层 */
@Mapper
public interface EvaluationMapper extends BaseMapper<EvaluationEntity> {
}
