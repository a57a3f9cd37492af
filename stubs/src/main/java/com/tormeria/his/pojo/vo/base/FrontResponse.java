// Stand-in for the outside his library: only the members this program calls.
package com.tormeria.his.pojo.vo.base;

import lombok.Data;

/** 前置机返回，code "1" 成功，"0" 失败 */
@Data
public class FrontResponse<T> {
    private String code;
    private String message;
    private String transactionId;
    private T body;
}
