/*
 * Generic wrapper with one data field; T is erased, so parsers need the full type to bind it.
 */
package com.tormeria.onlineoutpatient.core.vo.yibao;

import lombok.Data;

/** 医保下单返回包装 */
@Data
public class YdBaseResponse<T> {

    private T data;
}
