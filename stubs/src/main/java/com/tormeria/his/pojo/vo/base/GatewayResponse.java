// Stand-in for the outside his library: only the members this program calls.
package com.tormeria.his.pojo.vo.base;

import lombok.Data;

/** 网关返回，code "1" 成功，"0" 失败 */
@Data
public class GatewayResponse<T> {
    private String code;
    private String msg;
    private String transactionId;
    private T data;

    public static <T> GatewayResponse<T> specialSuccess(T data, String transactionId) {
        GatewayResponse<T> r = new GatewayResponse<>();
        r.setCode("1");
        r.setMsg("success");
        r.setData(data);
        r.setTransactionId(transactionId);
        return r;
    }

    public static <T> GatewayResponse<T> specialError(String msg, String transactionId) {
        GatewayResponse<T> r = new GatewayResponse<>();
        r.setCode("0");
        r.setMsg(msg);
        r.setTransactionId(transactionId);
        return r;
    }
}
