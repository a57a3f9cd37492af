package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

/** 订单导出行 */
@Data
public class ExportOrderExcelVo {
}
