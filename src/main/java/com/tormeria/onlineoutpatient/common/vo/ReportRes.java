package com.tormeria.onlineoutpatient.common.vo;

import lombok.Data;

/** HIS检验检查查询返回 */
@Data
public class ReportRes {
}
