/*
 * Generic wrapper of a code, a success flag, a message and a typed body.
 */
package com.tormeria.onlineoutpatient.core.vo.yibao;

import lombok.Data;

/** 医保网关统一返回 */
@Data
public class ResultResponse<T> {

    /** "1" 成功 */
    private String code;
    /**
     * A primitive boolean, so it defaults to false and Lombok names its getter isSuccess; code is
     * a separate String with no link to it here.
     */
    private boolean success;
    private String message;
    /**
     * T is erased at runtime, so a JSON parser needs the full parameterized type to bind body to a
     * concrete class.
     */
    private T body;
}
