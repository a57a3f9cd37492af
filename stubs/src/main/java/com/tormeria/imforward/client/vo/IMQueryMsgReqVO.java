// Stand-in for the outside imforward library: only the members this program calls.
package com.tormeria.imforward.client.vo;

import java.util.List;
import lombok.Data;

/** IM 消息查询入参 */
@Data
public class IMQueryMsgReqVO {
    private String appCode;
    private String userId;
    private String businessCode;
    private String msgType;
    private List<String> appointmentId;
    private Integer page;
    private Integer pageSize;
}
