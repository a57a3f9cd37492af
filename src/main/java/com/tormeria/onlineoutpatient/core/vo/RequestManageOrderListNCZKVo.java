/*
 * Five String filters for an order export, none parsed or validated here.
 */
package com.tormeria.onlineoutpatient.core.vo;

import lombok.Data;

/** 管理端保供订单导出查询条件，为空的条件不过滤；时间为 yyyy-MM-dd HH:mm:ss */
@Data
public class RequestManageOrderListNCZKVo {
    private String startTime;
    private String endTime;
    private String pharmaceuticalCompanyName;
    private String storeName;
    /**
     * A String, like preStatus in QueryPatOrderListDto and ZkFbImInfoListDocReqVo.
     */
    private String preStatus;
}
