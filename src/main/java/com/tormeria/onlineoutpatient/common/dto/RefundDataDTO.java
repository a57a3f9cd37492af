package com.tormeria.onlineoutpatient.common.dto;

import lombok.Data;

/** 发送HIS退款的问诊数据 */
@Data
public class RefundDataDTO {
}
