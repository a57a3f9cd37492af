/*
 * Holds the payment detail items of an admission as a list of the nested item type.
 */
package com.tormeria.onlineoutpatient.common.vo;

import java.util.List;

import lombok.Data;

/** HIS缴费明细查询返回 */
@Data
public class GetPayRecordDetailRes {
    private List<GetPayRecordDetailItemsRes> getPayRecordDetailItemsResList;

    /** 缴费明细项 */
    @Data
    public static class GetPayRecordDetailItemsRes {
        /**
         * The nested class is static, so items can be created without an outer
         * GetPayRecordDetailRes instance.
         */
        private String arcmiDesc;
    }
}
