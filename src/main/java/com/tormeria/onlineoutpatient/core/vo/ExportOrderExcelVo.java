/*
 * Easypoi row for order exports. orderNum fixes the column order from 0 to 14, and every value is
 * a pre-formatted string.
 */
package com.tormeria.onlineoutpatient.core.vo;

import cn.afterturn.easypoi.excel.annotation.Excel;
import lombok.Data;

/** 订单导出行；医保费用三列只有 selectOrderListByIdsForHT 填写 */
@Data
public class ExportOrderExcelVo {
    @Excel(name = "订单号", orderNum = "0")
    private String orderSeq;
    @Excel(name = "下单时间", orderNum = "1")
    private String createTime;
    @Excel(name = "医院", orderNum = "2")
    private String hospitalName;
    @Excel(name = "科室", orderNum = "3")
    private String deptName;
    @Excel(name = "医生", orderNum = "4")
    private String doctorName;
    @Excel(name = "患者", orderNum = "5")
    private String patientName;
    /**
     * replace maps stored codes to labels on export, so 1 is written as 在线咨询 and 3 as 在线复诊.
     */
    @Excel(name = "服务类型", orderNum = "6", replace = {"在线咨询_1", "在线复诊_3"})
    private String servType;
    /**
     * Maps the five order status codes from -1 to 6 to their labels, so 2 is written as 已退款 and 6
     * as 已过期.
     */
    @Excel(name = "订单状态", orderNum = "7", replace = {"已取消_-1", "待支付_0", "已支付_1", "已退款_2", "已过期_6"})
    private String status;
    @Excel(name = "支付金额", orderNum = "8")
    private String payAmount;
    @Excel(name = "支付方式", orderNum = "9")
    private String payMethod;
    @Excel(name = "支付时间", orderNum = "10")
    private String paymentTime;
    @Excel(name = "退款时间", orderNum = "11")
    private String refundTime;
    @Excel(name = "总费用", orderNum = "12")
    private String totCost;
    @Excel(name = "自费", orderNum = "13")
    private String ownCost;
    @Excel(name = "医保统筹", orderNum = "14")
    private String pubCost;
}
