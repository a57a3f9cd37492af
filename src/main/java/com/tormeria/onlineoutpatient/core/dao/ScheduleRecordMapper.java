package com.tormeria.onlineoutpatient.core.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.onlineoutpatient.core.model.ScheduleRecordEntity;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/** 排班记录持久层 */
@Mapper
public interface ScheduleRecordMapper extends BaseMapper<ScheduleRecordEntity> {

    /** 排班可预约数加一 */
    Integer addAvailableCount(@Param("id") Long id);

    /** 排班可预约数减一 */
    Integer reduceAvailableCount(@Param("id") Long id);

    /** 查询机构某日某时刻可问诊的排班 */
    List<ScheduleRecordEntity> selectByDate(@Param("organId") String organId, @Param("servType") Integer servType,
                                            @Param("scheduleDate") String scheduleDate, @Param("status") Integer status,
                                            @Param("time") String time);
}
