/*
 * Two String filters, organId and pharmaceuticalCompanyId.
 */
package com.tormeria.onlineoutpatient.core.vo.nczk.vo;

import lombok.Data;

/** 在线药房/药店查询条件 */
@Data
public class OnlinePharmaceOrStoreResVo {
    private String organId;
    private String pharmaceuticalCompanyId;
}
