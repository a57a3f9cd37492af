/*
 * Declares remote lookups for internet hospitals, doctors' HIS codes and patient medical records,
 * plus a tag-record insert. The implementation returns null instead of throwing when a call fails,
 * so callers must null-check every result.
 */
package com.tormeria.onlineoutpatient.core.service.remotecall;

import com.tormeria.onlineoutpatient.core.vo.HisDeptAndDocCodeVo;
import com.tormeria.onlineoutpatient.core.vo.InternetHospitalEntity;
import com.tormeria.sysinfocloudcommon.vo.medical.InsertTagsRecordVo;
import com.tormeria.sysinfocloudcommon.vo.medical.MedicalSortVo;
import com.tormeria.sysinfocloudcommon.vo.medical.PatientDynamicMedicalEntityVo;

import java.util.List;

/** 远程查询互联网医院、医生 HIS 编码与患者动态病历，失败时返回 null */
public interface InternetHospitalDetailInfoService {

    InternetHospitalEntity getInternetHospitalInfo(String hospitalId, String internetHospitalUrl);

    /** 新增病历标签使用记录，返回记录 id */
    String insertTagsRecord(InsertTagsRecordVo insertTagsRecordVo);

    HisDeptAndDocCodeVo getHisDeptAndDocCode(String deptId, String doctorId);

    PatientDynamicMedicalEntityVo getMedicalInfoById(String medicalRecordId);

    /**
     * Resolves an admission id to its medical record first, then fetches that record in the same
     * way as getMedicalInfoById.
     */
    PatientDynamicMedicalEntityVo getMedicalInfoByAdmId(String admId);

    /** 按病历模板整理患者填写的病历项 */
    List<MedicalSortVo> getMedicalUserFills(Integer servType, String medicalDetail, String hospitalId, String deptId);
}
