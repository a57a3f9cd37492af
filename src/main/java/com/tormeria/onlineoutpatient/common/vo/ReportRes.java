/*
 * Returns HIS reports as a list of the nested static Report type, each with an id, name, type and
 * date.
 */
package com.tormeria.onlineoutpatient.common.vo;

import java.util.List;

import lombok.Data;

/** HIS检验检查查询返回 */
@Data
public class ReportRes {
    private List<Report> reports;

    /** 检验检查报告 */
    @Data
    public static class Report {
        private String reportId;
        private String reportName;
        /** 检验 / 检查 */
        private String reportType;
        private String reportDate;
    }
}
