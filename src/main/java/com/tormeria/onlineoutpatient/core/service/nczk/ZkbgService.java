/*
 * Declares the 众康保供 operations used by the outpatient module, grouped around medical records,
 * orders and refunds, IM lookups, doctor scheduling and pharmacy or store listings. Each one wraps
 * its result in BaseResponse, so callers check the response status before reading its data.
 */
package com.tormeria.onlineoutpatient.core.service.nczk;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.onlineoutpatient.core.model.InquiryDrugstoreEntity;
import com.tormeria.onlineoutpatient.core.model.MedicalAdmissionRefEntity;
import com.tormeria.onlineoutpatient.core.vo.nczk.vo.OnlinePharmaceOrStoreResVo;
import com.tormeria.onlineoutpatient.core.vo.nczk.vo.ZkbgCreateOrderReqVo;
import com.tormeria.onlineoutpatient.core.vo.nczk.vo.ZkbgFindMedicalRecordVo;
import com.tormeria.onlineoutpatient.core.vo.nczk.vo.ZkbgMedicalRecordReqVo;
import com.tormeria.onlineoutpatient.core.vo.nczk.vo.ZkbgQueryImInfoReqVo;
import com.tormeria.onlineoutpatient.core.vo.nczk.vo.ZkbgQueryImInfoResVo;
import com.tormeria.onlineoutpatient.core.vo.nczk.vo.ZkbgRefundVo;

import java.util.List;

/** 众康保供业务服务 */
public interface ZkbgService {

    BaseResponse<String> insertMedicalRecord(ZkbgMedicalRecordReqVo param);

    BaseResponse<String> createOrder(ZkbgCreateOrderReqVo param);

    BaseResponse<ZkbgQueryImInfoResVo> queryImInfo(ZkbgQueryImInfoReqVo param);

    /**
     * Returns the same VO type that insertMedicalRecord accepts, so a stored record comes back in
     * its request shape.
     */
    BaseResponse<ZkbgMedicalRecordReqVo> findMedicalRecord(ZkbgFindMedicalRecordVo param);

    BaseResponse<List<MedicalAdmissionRefEntity>> findMedicalRecordList(List<String> list);

    BaseResponse<String> refund(ZkbgRefundVo param);

    /**
     * Takes the order-creation request type rather than a type of its own, so an existing order
     * request can be passed in unchanged.
     */
    BaseResponse<String> findScheduleDoctor(ZkbgCreateOrderReqVo param);

    /**
     * Shares its parameter and result types with getOnlineStoreInfo; both yield
     * InquiryDrugstoreEntity lists.
     */
    BaseResponse<List<InquiryDrugstoreEntity>> getOnlinePharmaceInfo(OnlinePharmaceOrStoreResVo param);

    BaseResponse<List<InquiryDrugstoreEntity>> getOnlineStoreInfo(OnlinePharmaceOrStoreResVo param);
}
