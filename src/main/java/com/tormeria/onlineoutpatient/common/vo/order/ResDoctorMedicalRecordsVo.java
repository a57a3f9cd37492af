/*
 * One entry in a doctor's visit record list: admId, medical record id, user-filled MedicalSortVo
 * entries and the end time.
 */
package com.tormeria.onlineoutpatient.common.vo.order;

import com.tormeria.sysinfocloudcommon.vo.medical.MedicalSortVo;
import java.util.Date;
import java.util.List;
import lombok.Data;

/** 医生端就诊记录列表项 */
@Data
public class ResDoctorMedicalRecordsVo {

    private String admId;
    private String medicalRecordId;
    /**
     * Named medicalUserFillsList here, unlike medicalUserFills in the other record classes, so
     * copying by field name does not fill it.
     */
    private List<MedicalSortVo> medicalUserFillsList;
    private Date endTime;
}
