package com.tormeria.onlineoutpatient.core.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.onlineoutpatient.common.dto.DoctorRequestRefundDTO;
import com.tormeria.onlineoutpatient.common.util.ResultData;
import com.tormeria.onlineoutpatient.common.vo.pay.RequestBusinessBillVo;
import com.tormeria.onlineoutpatient.core.model.ServicePayBillEntity;
import com.tormeria.onlineoutpatient.core.vo.expense.ExpenseReqSubject;
import com.tormeria.onlineoutpatient.core.vo.expense.ExpenseRespData;

import java.util.List;

/**
 * Doctor refunds, reconciliation bill and expense queries.
 */
public interface PaymentService {


    /**
     * 医生退款
     *
     * @param record
     * @return
     */
    ResultData<String> doctorAllRefund(DoctorRequestRefundDTO record);

    /**
     * 在线问诊对账业务查询
     */
    BaseResponse<List<ServicePayBillEntity>> getBusinessBill(RequestBusinessBillVo vo);

    /**
     * 费用查询
     */
    BaseResponse<List<ExpenseRespData>> getExpense(ExpenseReqSubject reqSubject);
}
