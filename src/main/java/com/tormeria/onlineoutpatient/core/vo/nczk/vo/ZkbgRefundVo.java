/*
 * Both fields are Strings, so status is compared as "1" or "2", not as numbers.
 */
package com.tormeria.onlineoutpatient.core.vo.nczk.vo;

import lombok.Data;

/** 保供审方结果：status 1 合理，2 不合理 */
@Data
public class ZkbgRefundVo {
    private String admId;
    private String status;
}
