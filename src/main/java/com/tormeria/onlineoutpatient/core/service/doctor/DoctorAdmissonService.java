/*
 * Doctor-side admission service. It pages web admissions, lists a patient's admissions for the IM
 * view, starts and ends a doctor's admission, and adds or reads the doctor's medical opinion.
 */
package com.tormeria.onlineoutpatient.core.service.doctor;

import com.tormeria.framework.page.PageResult;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.onlineoutpatient.core.vo.AddDoctorMedicalOpinionReqVo;
import com.tormeria.onlineoutpatient.core.vo.DoctorAdmissionVoReq;
import com.tormeria.onlineoutpatient.core.vo.DoctorMedicalOpinionVoRes;
import com.tormeria.onlineoutpatient.core.vo.GetDoctorWebAdmissionVoReq;
import com.tormeria.onlineoutpatient.core.vo.GetDoctorWebAdmissionVoRes;
import com.tormeria.onlineoutpatient.core.vo.GetIMPatientAdmissionVoReq;
import com.tormeria.onlineoutpatient.core.vo.GetIMPatientAdmissionVoRes;

import java.util.List;

/** 医生接诊服务 */
public interface DoctorAdmissonService {

    PageResult<GetDoctorWebAdmissionVoRes> getDoctorWebAdmission(GetDoctorWebAdmissionVoReq getDoctorWebAdmissionVoReq);

    List<GetIMPatientAdmissionVoRes> getIMPatientAdmission(GetIMPatientAdmissionVoReq getIMPatientAdmissionVoReq);

    /**
     * doctorAdmission and endDoctorAdmission take the same request type and return nothing.
     */
    void doctorAdmission(DoctorAdmissionVoReq doctorAdmissionVoReq);

    /**
     * Returns a DoctorMedicalOpinionVoRes in BaseResponse, the same type that
     * getDoctorMedicalOpinion returns.
     */
    BaseResponse<DoctorMedicalOpinionVoRes> addDoctorMedicalOpinion(AddDoctorMedicalOpinionReqVo addDoctorMedicalOpinionReqVo);

    void endDoctorAdmission(DoctorAdmissionVoReq doctorAdmissionVoReq);

    BaseResponse<DoctorMedicalOpinionVoRes> getDoctorMedicalOpinion(DoctorAdmissionVoReq doctorAdmissionVoReq);
}
