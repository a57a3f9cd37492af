/*
 * Requests HIS payment detail records for one admId.
 */
package com.tormeria.onlineoutpatient.common.vo;

import lombok.Data;

/** HIS缴费明细查询请求 */
@Data
public class GetPayRecordDetailReq {
    private String admId;
}
