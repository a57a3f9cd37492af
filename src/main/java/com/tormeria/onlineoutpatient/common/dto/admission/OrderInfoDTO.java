package com.tormeria.onlineoutpatient.common.dto.admission;

import lombok.Data;

/** 对账平台订单信息 */
@Data
public class OrderInfoDTO {
}
