// Stand-in for the outside doctor base-data library: only the members this program calls.
package com.doctor.basedata.api.vo;

import lombok.Data;

/** 用户评价 */
@Data
public class UcUserEvaluationVO {
    private Integer doctorScore;
}
