/*
 * Row of schedule_record for one doctor's slot on a date, with start and end times stored as
 * strings and a status flag.
 */
package com.tormeria.onlineoutpatient.core.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.util.Date;

/** 医生排班记录 */
@Data
@TableName("schedule_record")
public class ScheduleRecordEntity {

    @TableId(type = IdType.AUTO)
    private Long id;
    private String organId;
    private String deptId;
    private String deptName;
    private String doctorId;
    private String doctorName;
    private Integer servType;
    private Date scheduleDate;
    private String startTime;
    private String endTime;
    /**
     * Remaining bookings for the slot; ScheduleRecordMapper raises or lowers it by one per call.
     */
    private Integer availableCount;
    /** 1 可用，见 WhetherEnum */
    private Integer status;
}
