// Stand-in for the outside common library: only the members this program calls.
package com.tormeria.common.pojo.vo.card;

import lombok.Data;

/** 就诊卡详情查询入参 */
@Data
public class CardDetailQueryReqVO {
    private String cardId;
    private String userId;
}
