package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

/** 管理端订单统计查询条件 */
@Data
public class OrderListForCountReqVo {
}
