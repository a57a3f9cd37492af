// Stand-in for the outside card service library: only the members this program calls.
package com.tormeria.card.common.vo;

import lombok.Data;

/** HIS 就诊卡查询入参 */
@Data
public class CardDetailsInfoReqVO {
    private String cardNo;
}
