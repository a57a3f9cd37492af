/*
 * Six String results: result, clinicCode and four cost fields.
 */
package com.tormeria.onlineoutpatient.core.vo.hisreqandresvo;

import lombok.Data;

/** HIS 挂号预结算出参，费用字段按名称复制到订单 */
@Data
public class PreSettlementResVo {
    private String result;
    private String clinicCode;
    /**
     * totCost, ownCost and pubCost match QueryOrderdetailsVo by name and type; payCost has no
     * match there.
     */
    private String totCost;
    private String ownCost;
    private String pubCost;
    private String payCost;
}
