/*
 * Generic response envelope. Its fluent success and error methods fill an existing instance and
 * return it for chaining, e.g. new ResultData<String>().success("x") yields success true and data
 * "x". Because the methods mutate rather than build, reusing one instance carries earlier values
 * into later responses.
 */
package com.tormeria.onlineoutpatient.common.util;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/** 通用返回结果：success 标记成败，code "1" 成功、"0" 失败 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ResultData<T> implements Serializable {

    private boolean success;
    private String msg;
    private String code;
    /**
     * Java serialization of this object succeeds only if the runtime type of data is Serializable
     * too.
     */
    private T data;

    /**
     * Delegates to success(null), so data ends up null.
     */
    public ResultData<T> success() {
        return success(null);
    }

    /**
     * Overwrites all four fields and returns this, replacing whatever an earlier call on the same
     * instance stored.
     */
    public ResultData<T> success(T data) {
        this.success = true;
        this.msg = "操作成功";
        this.code = "1";
        this.data = data;
        return this;
    }

    /**
     * Leaves data untouched, so success(a).error("m") ends with success false, code "0", msg "m"
     * and data still a.
     */
    public ResultData<T> error(String msg) {
        this.success = false;
        this.msg = msg;
        this.code = "0";
        return this;
    }
}
