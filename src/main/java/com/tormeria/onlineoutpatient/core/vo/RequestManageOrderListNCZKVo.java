package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

/** 管理端订单导出查询条件 */
@Data
public class RequestManageOrderListNCZKVo {
}
