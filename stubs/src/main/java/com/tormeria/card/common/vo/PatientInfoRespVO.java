// Stand-in for the outside card service library: only the members this program calls.
package com.tormeria.card.common.vo;

import lombok.Data;

/** 患者信息 */
@Data
public class PatientInfoRespVO {
    private String name;
    private Integer gender;
    private String credTypeCode;
    private String credNo;
    private String contactMobile;
}
