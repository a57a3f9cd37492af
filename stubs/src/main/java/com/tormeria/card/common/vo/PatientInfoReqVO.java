// Stand-in for the outside card service library: only the members this program calls.
package com.tormeria.card.common.vo;

import lombok.Data;

/** 患者信息查询入参 */
@Data
public class PatientInfoReqVO {
    private String patientId;
    private String hospitalId;
    private String appCode;
    private String channelCode;
}
