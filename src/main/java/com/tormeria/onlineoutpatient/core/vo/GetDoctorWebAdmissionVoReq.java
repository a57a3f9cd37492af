package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

/** 医生端历史问诊查询条件 */
@Data
public class GetDoctorWebAdmissionVoReq {
    private Integer pageNum;
    private Integer pageSize;
}
