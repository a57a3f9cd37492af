/*
 * A prescription that holds its drugsList of DrugsNewVo entries.
 */
package com.tormeria.onlineoutpatient.common.vo;

import java.util.List;

import lombok.Data;

/** 处方 */
@Data
public class PrescriptionsNewVo {
    private List<DrugsNewVo> drugsList;
}
