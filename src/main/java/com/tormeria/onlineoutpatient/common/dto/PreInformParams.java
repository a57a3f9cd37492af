package com.tormeria.onlineoutpatient.common.dto;

import lombok.Data;

/** 预约挂号通知参数 */
@Data
public class PreInformParams {
}
