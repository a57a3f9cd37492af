package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

/** 管理端订单列表行 */
@Data
public class QueryOrderInfoVo {
}
