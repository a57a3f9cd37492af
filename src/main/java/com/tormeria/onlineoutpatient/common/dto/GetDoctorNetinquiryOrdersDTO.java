/*
 * Filters a doctor's netinquiry orders by appCode, doctorId and servType and pages by startRow and
 * pageSize. It takes lists, so several admStatus values or admIds can match at once.
 */
package com.tormeria.onlineoutpatient.common.dto;

import java.util.List;

import lombok.Data;

/** 医生端问诊订单查询条件 */
@Data
public class GetDoctorNetinquiryOrdersDTO {
    private String appCode;
    private String doctorId;
    private Integer servType;
    private Integer pageSize;
    /**
     * Paging is by a row position (startRow), not by the pageNum that
     * QueryDoctorNetinquiryOrdersDTO carries.
     */
    private Integer startRow;
    private List<Integer> admStatus;
    private List<String> admIds;
}
