package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

/** 患者端缴费订单 */
@Data
public class ResPatientPayOrderListVo {
}
