/*
 * Row of schedule_time_interval giving a hospital's integer scheduleRange. Note that hospitalId is
 * a Long here but a String in the order and merchant tables.
 */
package com.tormeria.onlineoutpatient.core.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/** 机构排班时段配置 */
@Data
@TableName("schedule_time_interval")
public class ScheduleTimeIntervalEntity {

    @TableId(type = IdType.AUTO)
    private Long id;
    private Long hospitalId;
    private Integer scheduleRange;
}
