/*
 * Records one use of a service package for an online consultation: record id, admId, status, the
 * service date-time as text, duration and comment.
 */
package com.tormeria.onlineoutpatient.common.vo.order;

import lombok.Data;

/** 服务包在线问诊使用记录 */
@Data
public class OnlineOutPatientUseRecordVo {

    private String useRecordId;
    private String admId;
    private Integer status;
    private String serviceDateTime;
    /** 服务时长（分钟） */
    private Integer serviceDuration;
    private String serviceComment;
}
