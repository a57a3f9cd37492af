/*
 * Generic wrapper whose output field holds the typed payload, e.g.
 * YbBaseResponse<UserQueryResponse>.
 */
package com.tormeria.onlineoutpatient.common.vo.pay;

import lombok.Data;

/** 医保网关返回 */
@Data
public class YbBaseResponse<T> {

    private T output;
}
