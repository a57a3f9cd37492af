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
 * Refund, bill and expense queries. Return wrappers differ between ResultData and BaseResponse.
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
     * Returns ServicePayBillEntity persistence entities directly inside the response.
     */
    BaseResponse<List<ServicePayBillEntity>> getBusinessBill(RequestBusinessBillVo vo);

    /**
     * Takes an ExpenseReqSubject and returns a list of ExpenseRespData inside BaseResponse.
     */
    BaseResponse<List<ExpenseRespData>> getExpense(ExpenseReqSubject reqSubject);
}
