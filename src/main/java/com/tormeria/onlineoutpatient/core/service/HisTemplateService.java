/*
 * Declares the calls to a hospital HIS for registration records, admission or cancellation,
 * pre-settlement, registration save and confirmation, payment-method deregistration and report
 * lookups. Implementations return null on failure, so every caller must null-check the result
 * before using it.
 */
package com.tormeria.onlineoutpatient.core.service;

import com.tormeria.onlineoutpatient.common.vo.GetPayRecordDetailReq;
import com.tormeria.onlineoutpatient.common.vo.GetPayRecordDetailRes;
import com.tormeria.onlineoutpatient.common.vo.RegisteredRecordResVo;
import com.tormeria.onlineoutpatient.common.vo.ReportReq;
import com.tormeria.onlineoutpatient.common.vo.ReportRes;
import com.tormeria.onlineoutpatient.core.vo.AdmissionOrCancellationReqVo;
import com.tormeria.onlineoutpatient.core.vo.AdmissionOrCancellationResVo;
import com.tormeria.onlineoutpatient.core.vo.UnregisterPayMethodReqVo;
import com.tormeria.onlineoutpatient.core.vo.UnregisterPayMethodResVo;
import com.tormeria.onlineoutpatient.core.vo.hisreqandresvo.PreSettlementReqVo;
import com.tormeria.onlineoutpatient.core.vo.hisreqandresvo.PreSettlementResVo;
import com.tormeria.onlineoutpatient.core.vo.hisreqandresvo.RegisteredSaveResVo;
import com.tormeria.onlineoutpatient.core.vo.hisreqandresvo.RegistrationConfirmReqVo;
import com.tormeria.onlineoutpatient.core.vo.hisreqandresvo.RegistrationConfirmResVo;

import java.util.List;

/** 医院 HIS 接口模板，失败时返回 null */
public interface HisTemplateService {

    /**
     * Looks up registration records by patient, department, doctor and card identifiers against
     * the given HIS address. Check for null before iterating, since null marks a failed call.
     */
    List<RegisteredRecordResVo> getRegisteredRecord(String idCard, String patientName, String deptName, String hisUrl,
                                                    String deptId, String doctorId, String cardNo, String appCode);

    AdmissionOrCancellationResVo admissionOrCancellation(AdmissionOrCancellationReqVo reqVo);

    PreSettlementResVo preSettlement(PreSettlementReqVo reqVo);

    /**
     * Takes the same pre-settlement request type as preSettlement.
     */
    RegisteredSaveResVo registeredSave(PreSettlementReqVo reqVo);

    RegistrationConfirmResVo registrationConfirmation(RegistrationConfirmReqVo reqVo);

    UnregisterPayMethodResVo unregisterPayMethod(UnregisterPayMethodReqVo reqVo);

    GetPayRecordDetailRes getReportAndDragList(GetPayRecordDetailReq req);

    ReportRes getReportList(ReportReq req);
}
