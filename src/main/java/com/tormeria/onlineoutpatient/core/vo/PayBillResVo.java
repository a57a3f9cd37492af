package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

/** 支付账单 */
@Data
public class PayBillResVo {
}
