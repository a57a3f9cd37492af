/*
 * Holds payOrdId, payAuthNo and setlLatlnt for the request_content of an insurance order.
 */
package com.tormeria.onlineoutpatient.common.vo.pay;

import lombok.Data;

/** 微信医保下单 request_content */
@Data
public class RequestContent {

    private String payOrdId;
    private String payAuthNo;
    private String setlLatlnt;
}
