/*
 * Declares the operations this service runs against the HIS system for a follow-up visit order.
 * These include locking and cancelling orders, registering after payment, saving the medical
 * record, querying number sources and reading an admission's status by clinic number. Most calls
 * take the OrderEntity, and results come back wrapped in BaseResponse or ResultData.
 */
package com.tormeria.onlineoutpatient.core.service.manager;

import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.pojo.vo.base.FrontRequest;
import com.tormeria.onlineoutpatient.common.util.ResultData;
import com.tormeria.onlineoutpatient.common.vo.InsertPatientMedicalRecordVO;
import com.tormeria.onlineoutpatient.common.vo.pay.ResponseNotifyRestVo;
import com.tormeria.onlineoutpatient.core.model.OrderEntity;
import com.tormeria.onlineoutpatient.core.vo.gn.GetScheduleResVO;
import com.tormeria.onlineoutpatient.core.vo.gn.PayRegistrationReq;
import com.tormeria.onlineoutpatient.core.vo.gn.ReturnRegisterRes;

/** 赣南复诊 HIS 对接服务 */
public interface GnHisManagerService {

    BaseResponse<InsertPatientMedicalRecordVO> gnLockOrder(OrderEntity orderEntity);

    void gnCancelOrderToHis(OrderEntity orderEntity, Integer type);

    /**
     * Receives the payment-notify data and the pay type together with the order.
     */
    BaseResponse<String> gnRegistrationToHis(OrderEntity orderEntity, ResponseNotifyRestVo dto, String payType);

    ResultData<Object> gnSaveMedicalRecordToHis(OrderEntity orderEntity, String admissionId);

    BaseResponse<GetScheduleResVO> gnQueryHisNumberSource();

    BaseResponse<ReturnRegisterRes> gnCancelOrder(OrderEntity orderEntity);

    BaseResponse<Integer> gnGetAdmStatus(String clinicNo);

    /**
     * Unlike its siblings, this returns the built FrontRequest of PayRegistrationReq rather than a
     * HIS response, from the order, card details, payment notice and pay type.
     */
    FrontRequest<PayRegistrationReq> testYb(OrderEntity orderEntity, BaseResponse<CardDetailsInfoRespVO> cardResponse,
                                            ResponseNotifyRestVo dto, String payType);
}
