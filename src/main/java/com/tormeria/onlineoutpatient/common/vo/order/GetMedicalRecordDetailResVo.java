/*
 * Detail of one follow-up medical record: admission and order ids, patient name, gender and age,
 * doctor, department and hospital, servType with its description, the opinion, user-filled
 * MedicalSortVo entries and updateTime.
 */
package com.tormeria.onlineoutpatient.common.vo.order;

import com.tormeria.sysinfocloudcommon.vo.medical.MedicalSortVo;
import java.util.Date;
import java.util.List;
import lombok.Data;

/** 随访病历详情 */
@Data
public class GetMedicalRecordDetailResVo {

    private String admId;
    private String orderId;
    private String patientName;
    /**
     * gender is a String here, while CaseHistoryVo keeps gender as an Integer.
     */
    private String gender;
    private Integer age;
    private String doctorName;
    private String deptName;
    private String hospitalName;
    private Integer servType;
    private String servTypeDesc;
    private String medicalOpinion;
    private List<MedicalSortVo> medicalUserFills;
    private Date updateTime;
}
