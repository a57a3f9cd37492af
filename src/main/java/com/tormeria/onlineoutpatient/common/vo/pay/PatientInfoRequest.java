/*
 * Insurance person query by organCode, mdtrt_cert_type, mdtrt_cert_no and psn_name; the accessors
 * keep those underscore names.
 */
package com.tormeria.onlineoutpatient.common.vo.pay;

import lombok.Data;

/** 医保人员信息查询请求 */
@Data
public class PatientInfoRequest {

    private String organCode;
    private String mdtrt_cert_type;
    private String mdtrt_cert_no;
    private String psn_name;
}
