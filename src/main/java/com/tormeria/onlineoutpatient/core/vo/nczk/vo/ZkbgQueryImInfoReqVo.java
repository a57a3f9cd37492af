/*
 * admId with boxed paging fields.
 */
package com.tormeria.onlineoutpatient.core.vo.nczk.vo;

import lombok.Data;

/** 保供查询 IM 信息入参 */
@Data
public class ZkbgQueryImInfoReqVo {
    private String admId;
    private Integer pageNum;
    private Integer pageSize;
}
