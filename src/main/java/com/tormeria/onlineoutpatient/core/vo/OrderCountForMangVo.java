package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

/** 管理端订单统计 */
@Data
public class OrderCountForMangVo {
}
