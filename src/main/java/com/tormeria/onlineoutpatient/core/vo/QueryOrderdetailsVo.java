package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

/** 管理端订单详情 */
@Data
public class QueryOrderdetailsVo {
}
