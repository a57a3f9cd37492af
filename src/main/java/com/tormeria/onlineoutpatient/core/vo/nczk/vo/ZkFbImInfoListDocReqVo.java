/*
 * Three filters: doctorId, a boxed admStatus and a String preStatus.
 */
package com.tormeria.onlineoutpatient.core.vo.nczk.vo;

import lombok.Data;

/** 保供 IM 列表查询条件，为空的条件不过滤 */
@Data
public class ZkFbImInfoListDocReqVo {
    private String doctorId;
    private Integer admStatus;
    private String preStatus;
}
