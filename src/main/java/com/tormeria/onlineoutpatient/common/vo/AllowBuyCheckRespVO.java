/*
 * Returns the check result as a Boolean allowBuy, which stays null if it is never set.
 */
package com.tormeria.onlineoutpatient.common.vo;

import lombok.Data;

/** 下单前合法性校验返回 */
@Data
public class AllowBuyCheckRespVO {
    private Boolean allowBuy;
}
