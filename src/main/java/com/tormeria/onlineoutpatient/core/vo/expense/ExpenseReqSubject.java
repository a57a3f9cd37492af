/*
 * Four String filters, organId, patientId and a start and end time, none parsed here.
 */
package com.tormeria.onlineoutpatient.core.vo.expense;

import lombok.Data;

/** 费用查询条件 */
@Data
public class ExpenseReqSubject {

    private String organId;
    private String patientId;
    private String startTime;
    private String endTime;
}
