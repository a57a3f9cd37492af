/*
 * Describes one row of an order export spreadsheet for easypoi: each @Excel field becomes a
 * column, titled by its Chinese header and placed by orderNum from 0 to 8.
 */
package com.tormeria.onlineoutpatient.core.vo;

import cn.afterturn.easypoi.excel.annotation.Excel;

import lombok.Data;
import lombok.ToString;
import org.springframework.format.annotation.DateTimeFormat;

/**
 * Every field is a String, so createTime's yyyy-MM-dd HH:mm:ss pattern describes the expected text
 * rather than a parsed date, and order type and both statuses are written to their cells exactly
 * as set.
 */
@Data
@ToString
public class ExportOrderExcelNCZKVo {

	/**
	 * 申请时间
	 */
	@Excel(name = "申请时间",  orderNum="0")
	@DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	private String createTime;

	/**
	 * 来源药商
	 */
	@Excel(name = "来源药商",  orderNum="1")
	private String pharmaceuticalCompanyName;

	/**
	 * 来源药店
	 */
	@Excel(name = "来源药店",  orderNum="2")
	private String storeName;

	/**
	 * 订单类型
	 */
	@Excel(name = "订单类型", orderNum="3")
	private String keepOrder;

	/**
	 * 医生
	 */
	@Excel(name = "医生", orderNum="4")
	private String doctorName;

	/**
	 * 患者
	 */
	@Excel(name = "患者", orderNum="5")
	private String patientName;

	/**
	 * 患者手机号
	 */
	@Excel(name = "患者手机号", orderNum="6")
	private String telephone;

	/**
	 * 状态
	 */
	@Excel(name = "状态", orderNum="7")
	private String status;

	/**
	 * 处方状态
	 */
	@Excel(name = "处方状态", orderNum="8")
	private String preStatus;
}
