/*
 * List item for a patient's online outpatient orders. It holds every field of PatientNetOrderVo
 * with the same name and type, and adds doctor name, portrait, profession and title, organ and
 * department names, voStatus, a count, expiredTime and nowTime.
 */
package com.tormeria.onlineoutpatient.common.vo.order;

import java.math.BigDecimal;
import java.util.Date;
import lombok.Data;

/** 患者网络门诊订单列表项 */
@Data
public class PatientNetOrderVoRes {

    private String doctorId;
    private String doctorName;
    private String portrait;
    private String profession;
    private String titleName;
    private String organId;
    private String organName;
    private String deptName;
    private Integer orderStatus;
    private Integer admStatus;
    private Integer voStatus;
    private BigDecimal payAmount;
    private Integer count;
    private Date orderCreateTime;
    private Date expiredTime;
    private Date nowTime;
    private Date admStartTime;
    private Date admEndTime;
}
