/*
 * Selects admission data for HIS refunds by appCode and hospitalId within a startTime–endTime
 * range of Dates.
 */
package com.tormeria.onlineoutpatient.common.dto.order;

import lombok.Data;

import java.util.Date;

/** HIS退款问诊数据查询条件 */
@Data
public class OrderInfoListDto {
    private String appCode;
    private String hospitalId;
    private Date startTime;
    private Date endTime;
}
