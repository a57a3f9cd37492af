package com.tormeria.onlineoutpatient.common.vo;

import lombok.Data;

/** 按订单id查询的记录 */
@Data
public class QueryRecordByOrderIdVo {
}
