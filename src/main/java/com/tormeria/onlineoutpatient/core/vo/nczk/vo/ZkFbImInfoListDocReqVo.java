package com.tormeria.onlineoutpatient.core.vo.nczk.vo;

import lombok.Data;

/** 保供 IM 列表查询条件 */
@Data
public class ZkFbImInfoListDocReqVo {
}
