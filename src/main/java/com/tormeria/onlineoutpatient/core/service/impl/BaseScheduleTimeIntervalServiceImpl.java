package com.tormeria.onlineoutpatient.core.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.tormeria.onlineoutpatient.core.dao.ScheduleTimeIntervalMapper;
import com.tormeria.onlineoutpatient.core.model.ScheduleTimeIntervalEntity;
import org.springframework.stereotype.Service;

/** 排班时段表通用 CRUD 服务 */
@Service
public class BaseScheduleTimeIntervalServiceImpl extends ServiceImpl<ScheduleTimeIntervalMapper, ScheduleTimeIntervalEntity> {
}
