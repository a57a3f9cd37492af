/*
 * One raw row of a patient's online outpatient orders: doctor and organ ids, order and admission
 * statuses, amount, and times.
 */
package com.tormeria.onlineoutpatient.common.vo.order;

import java.math.BigDecimal;
import java.util.Date;
import lombok.Data;

/** 患者网络门诊订单查询行 */
@Data
public class PatientNetOrderVo {

    private String doctorId;
    private String organId;
    private Integer orderStatus;
    private Integer admStatus;
    private BigDecimal payAmount;
    private Date orderCreateTime;
    private Date admStartTime;
    private Date admEndTime;
}
