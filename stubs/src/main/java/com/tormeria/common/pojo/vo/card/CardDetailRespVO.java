// Stand-in for the outside common library: only the members this program calls.
package com.tormeria.common.pojo.vo.card;

import lombok.Data;

/** 就诊卡详情 */
@Data
public class CardDetailRespVO {
    private String cardTypeName;
}
