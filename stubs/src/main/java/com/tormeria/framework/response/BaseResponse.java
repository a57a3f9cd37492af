// Stand-in for the outside tormeria framework library: only the members this program calls.
package com.tormeria.framework.response;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.Data;

import java.io.Serializable;

/** Common response wrapper: code "1" is success, "0" is failure. */
@Data
public class BaseResponse<T> implements Serializable {

    public static final String SUCCESS_CODE = "1";
    public static final String ERROR_CODE = "0";

    private String code;
    private String msg;
    private T data;

    public static <T> BaseResponse<T> success() {
        return success(null);
    }

    public static <T> BaseResponse<T> success(T data) {
        BaseResponse<T> response = new BaseResponse<>();
        response.setCode(SUCCESS_CODE);
        response.setMsg("success");
        response.setData(data);
        return response;
    }

    public static <T> BaseResponse<T> error(String msg) {
        BaseResponse<T> response = new BaseResponse<>();
        response.setCode(ERROR_CODE);
        response.setMsg(msg);
        return response;
    }

    @JsonIgnore
    @JSONField(serialize = false)
    public boolean isSuccess() {
        return SUCCESS_CODE.equals(code);
    }
}
