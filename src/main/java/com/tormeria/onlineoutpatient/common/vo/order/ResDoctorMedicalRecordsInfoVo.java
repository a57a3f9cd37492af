/*
 * Visit detail returned to a doctor: orderId, doctor, department and hospital names, servType, the
 * opinion, user-filled MedicalSortVo entries, and the visit's start and end times.
 */
package com.tormeria.onlineoutpatient.common.vo.order;

import com.tormeria.sysinfocloudcommon.vo.medical.MedicalSortVo;
import java.util.Date;
import java.util.List;
import lombok.Data;

/** 医生端就诊详情 */
@Data
public class ResDoctorMedicalRecordsInfoVo {

    private String orderId;
    private String doctorName;
    private String deptName;
    private String hospitalName;
    private Integer servType;
    private String medicalOpinion;
    private List<MedicalSortVo> medicalUserFills;
    private Date startTime;
    private Date endTime;
}
