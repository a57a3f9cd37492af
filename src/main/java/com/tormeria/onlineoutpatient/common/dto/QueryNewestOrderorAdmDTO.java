package com.tormeria.onlineoutpatient.common.dto;

import lombok.Data;

/** 最新问诊/订单查询条件 */
@Data
public class QueryNewestOrderorAdmDTO {
}
