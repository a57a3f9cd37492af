package com.tormeria.onlineoutpatient.core.vo.nczk.vo;

import lombok.Data;

/** 保供 IM 列表项 */
@Data
public class ZkFbImInfoListResVo {
}
