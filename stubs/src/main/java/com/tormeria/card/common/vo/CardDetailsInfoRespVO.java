// Stand-in for the outside card service library: only the members this program calls.
package com.tormeria.card.common.vo;

import lombok.Data;

/** HIS 就诊卡信息 */
@Data
public class CardDetailsInfoRespVO {
    private String cardId;
    private String cardNo;
    private String patientId;
    private String organPmi;
}
