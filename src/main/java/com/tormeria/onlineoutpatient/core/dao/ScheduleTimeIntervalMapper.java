package com.tormeria.onlineoutpatient.core.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.onlineoutpatient.core.model.ScheduleTimeIntervalEntity;
import org.apache.ibatis.annotations.Mapper;

/** 排班时段持久层 */
@Mapper
public interface ScheduleTimeIntervalMapper extends BaseMapper<ScheduleTimeIntervalEntity> {
}
