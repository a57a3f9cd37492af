// Stand-in for the outside health management library: only the members this program calls.
package com.tormeria.health.management.common.vo;

import lombok.Data;

/** 服务包使用次数变更入参 */
@Data
public class OnlineOutpatientUsageReqVo {
    private Long id;
}
