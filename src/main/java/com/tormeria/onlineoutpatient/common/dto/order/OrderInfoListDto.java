package com.tormeria.onlineoutpatient.common.dto.order;

import lombok.Data;

/** HIS退款问诊数据查询条件 */
@Data
public class OrderInfoListDto {
}
