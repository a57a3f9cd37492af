/*
 * Two Strings, lockQueueNo and appointId, with Lombok accessors.
 */
package com.tormeria.onlineoutpatient.core.vo.gn;

import lombok.Data;

/** HIS 锁号/预结算出参 */
@Data
public class LockOrderRes {
    private String lockQueueNo;
    private String appointId;
}
