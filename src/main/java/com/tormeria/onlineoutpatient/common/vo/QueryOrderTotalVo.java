package com.tormeria.onlineoutpatient.common.vo;

import lombok.Data;

/** 订单金额与数量统计 */
@Data
public class QueryOrderTotalVo {
}
