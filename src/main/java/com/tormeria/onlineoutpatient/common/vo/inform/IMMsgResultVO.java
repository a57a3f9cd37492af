/*
 * One IM message with msgId, msgType, both participants, content and sendTime, all held as
 * Strings.
 */
package com.tormeria.onlineoutpatient.common.vo.inform;

import lombok.Data;

/** IM消息内容 */
@Data
public class IMMsgResultVO {
    private String msgId;
    private String msgType;
    /** 发送方 */
    private String fromUserId;
    /** 接收方 */
    private String toUserId;
    /** 消息内容（JSON 文本） */
    private String content;
    /**
     * sendTime is text, not a Date, so ordering messages by it depends on its format.
     */
    private String sendTime;
}
