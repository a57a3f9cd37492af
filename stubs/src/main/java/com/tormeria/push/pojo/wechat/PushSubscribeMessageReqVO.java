// Stand-in for the outside push library: only the members this program calls.
package com.tormeria.push.pojo.wechat;

import java.util.Map;
import lombok.Data;

/** 微信小程序订阅消息 */
@Data
public class PushSubscribeMessageReqVO {
    private String appCode;
    private String userId;
    private String templateCode;
    private String page;
    private Map<String, String> data;
}
