/*
 * One entry of a patient's follow-up record list: admId, record id, servType and its description,
 * tags, description, user-filled MedicalSortVo entries and updateTime.
 */
package com.tormeria.onlineoutpatient.common.vo.order;

import com.tormeria.sysinfocloudcommon.vo.medical.MedicalSortVo;
import java.util.Date;
import java.util.List;
import lombok.Data;

/** 随访病历列表项 */
@Data
public class GetMedicalRecordResVo {

    private String admId;
    private String medicalRecordId;
    private Integer servType;
    private String servTypeDesc;
    private String tags;
    private String description;
    private List<MedicalSortVo> medicalUserFills;
    private Date updateTime;
}
