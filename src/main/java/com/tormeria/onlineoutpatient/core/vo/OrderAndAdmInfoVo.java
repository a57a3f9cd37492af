package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

/** 订单及问诊信息 */
@Data
public class OrderAndAdmInfoVo {
}
