/*
 * Request nesting a TransModelVo and a PatientInfoVo alongside department, doctor, level, type,
 * fund, mark, schedule and pay Strings.
 */
package com.tormeria.onlineoutpatient.core.vo.hisreqandresvo;

import lombok.Data;

/** HIS 挂号预结算/挂号保存入参 */
@Data
public class PreSettlementReqVo {
    /**
     * Both nested objects are null until set, so reading through transModelVo or patientInfoVo
     * needs them assigned first.
     */
    private TransModelVo transModelVo;
    private PatientInfoVo patientInfoVo;
    private String deptCode;
    private String doctCode;
    private String deptName;
    private String doctName;
    private String regLeve;
    private String regLeveName;
    private String regType;
    private String fundType;
    private String hospFlag;
    private String markNO;
    private String markType;
    /**
     * noonID, markNO and orderID keep their capitals, giving accessors such as getNoonID and
     * getMarkNO.
     */
    private String noonID;
    private String orderID;
    private String schemaID;
    private String payType;
}
