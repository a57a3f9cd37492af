/*
 * Declares the queries on service payment bills used for reconciliation: bill lists by criteria, a
 * lookup by order sequence, settled bills for a date, and expense data in paged and unpaged form.
 * BaseMapper adds generic CRUD on ServicePayBillEntity.
 */
package com.tormeria.onlineoutpatient.core.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.onlineoutpatient.common.vo.pay.RequestBusinessBillVo;
import com.tormeria.onlineoutpatient.core.model.ServicePayBillEntity;
import com.tormeria.onlineoutpatient.core.vo.PayBillResVo;
import com.tormeria.onlineoutpatient.core.vo.expense.ExpenseReqSubject;
import com.tormeria.onlineoutpatient.core.vo.expense.ExpenseRespData;
import com.github.pagehelper.Page;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface ServicePayBillMapper extends BaseMapper<ServicePayBillEntity> {

    /**
     * 根据条件查询对应机构的医服对账账单
     * @param requestBusinessBillVo
     * @return
     */
    List<ServicePayBillEntity> selectBillList(RequestBusinessBillVo requestBusinessBillVo);

    /**
     * 根据订单流水号查询订单
     * @param orderSeq
     * @return
     */
    ServicePayBillEntity selectByOrderSeq(@Param("orderSeq") String orderSeq);

    /**
     * 根据日期对账账单（已打款结算过）
     * @param date
     * @return
     */
    List<PayBillResVo> getBillByDate(@Param("date") String date);

    /**
     * Expense query paged by PageHelper; call PageHelper.startPage first, otherwise the Page holds
     * every matching row.
     */
    Page<ExpenseRespData> selectExpensePage(ExpenseReqSubject expenseReqSubject);

    /**
     * Expense query without paging.
     */
    List<ExpenseRespData> selectExpense(ExpenseReqSubject expenseReqSubject);

}
