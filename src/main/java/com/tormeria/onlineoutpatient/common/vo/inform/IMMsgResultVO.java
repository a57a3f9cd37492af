package com.tormeria.onlineoutpatient.common.vo.inform;

import lombok.Data;

/** IM消息内容 */
@Data
public class IMMsgResultVO {
}
