package com.tormeria.onlineoutpatient.core.vo.yibao;

import lombok.Data;

@Data
public class RefundRequestContent {

    private String payOrdId;

    /**
     * ref_reason keeps its snake_case name, so Lombok generates getRef_reason and setRef_reason.
     */
    private String ref_reason;
}
