// Stand-in for the outside his library: only the members this program calls.
package com.tormeria.his.pojo.vo.base;

import lombok.Data;

/** 网关对外接收入参 */
@Data
public class GatewayRequest<T> {
    private String channel;
    private String channelName;
    private T body;
}
