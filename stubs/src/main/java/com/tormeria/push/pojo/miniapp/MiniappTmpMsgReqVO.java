// Stand-in for the outside push library: only the members this program calls.
package com.tormeria.push.pojo.miniapp;

import java.util.Map;
import lombok.Data;

/** 支付宝小程序模板消息 */
@Data
public class MiniappTmpMsgReqVO {
    private String appCode;
    private String userId;
    private String templateCode;
    private String page;
    private Map<String, String> data;
}
