/*
 * One HIS registration record for a patient. It holds identity and demographics as Strings, the
 * registration dates, its prescriptions each with their drugs, and a ReportRes of reports.
 */
package com.tormeria.onlineoutpatient.common.vo;

import java.util.List;

import lombok.Data;

/** HIS挂号就诊记录 */
@Data
public class RegisteredRecordResVo {
    private String admId;
    private String patientId;
    private String name;
    private String sex;
    private String age;
    private String regDate;
    private String regToDate;
    private List<PrescriptionsNewVo> prescriptionsVo;
    private ReportRes reportRes;
}
