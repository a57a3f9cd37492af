/*
 * Looks up the newest order or admission for a userId or patientId, narrowed by appCode, servType
 * and a list of accepted statuses.
 */
package com.tormeria.onlineoutpatient.common.dto;

import lombok.Data;

import java.util.List;

/** 最新问诊/订单查询条件 */
@Data
public class QueryNewestOrderorAdmDTO {
    private String userId;
    private String patientId;
    private String appCode;
    private Integer servType;
    private List<Integer> statusList;
}
