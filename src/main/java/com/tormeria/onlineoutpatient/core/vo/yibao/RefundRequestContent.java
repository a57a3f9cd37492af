package com.tormeria.onlineoutpatient.core.vo.yibao;

import lombok.Data;

@Data
public class RefundRequestContent {

    private String payOrdId;

    /**
     * Refund reason; the snake_case name is the field name sent in the JSON request.
     */
    private String ref_reason;
}
