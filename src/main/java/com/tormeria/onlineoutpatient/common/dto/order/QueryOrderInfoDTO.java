package com.tormeria.onlineoutpatient.common.dto.order;

import lombok.Data;

/** 管理端订单查询条件 */
@Data
public class QueryOrderInfoDTO {
}
