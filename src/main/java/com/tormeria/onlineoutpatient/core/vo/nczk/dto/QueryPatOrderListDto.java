package com.tormeria.onlineoutpatient.core.vo.nczk.dto;

import lombok.Data;

/** 保供患者问诊列表项 */
@Data
public class QueryPatOrderListDto {
}
