// Stand-in for the outside his library: only the members this program calls.
package com.tormeria.his.pojo.vo.base;

import lombok.Data;

/** 前置机请求 */
@Data
public class FrontRequest<T> {
    private String transactionId;
    private String channel;
    private String channelName;
    private T body;
}
