package com.tormeria.onlineoutpatient.common.dto;

import lombok.Data;

/** 名医查询条件 */
@Data
public class QueryFamousDotDTO {
}
