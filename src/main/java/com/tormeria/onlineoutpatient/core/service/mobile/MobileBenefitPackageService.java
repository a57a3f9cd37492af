/*
 * Keeps local benefit-package records (usage count per activation order) and reports consultation
 * data and deductions to the mobile benefit platform. It extends MyBatis-Plus IService, so the
 * usual CRUD methods come with it.
 */
package com.tormeria.onlineoutpatient.core.service.mobile;

import com.baomidou.mybatisplus.extension.service.IService;
import com.tormeria.onlineoutpatient.common.util.ResultData;
import com.tormeria.onlineoutpatient.core.model.AdmissionEntity;
import com.tormeria.onlineoutpatient.core.model.MobileBenefitPackageEntity;
import com.tormeria.onlineoutpatient.core.model.OrderEntity;
import com.tormeria.onlineoutpatient.core.vo.mobile.NotifyConsultDataVo;
import com.tormeria.onlineoutpatient.core.vo.mobile.NotifyConsultDeductVo;

/** 移动权益包服务：本地权益记录与移动平台通知 */
public interface MobileBenefitPackageService extends IService<MobileBenefitPackageEntity> {

    /** 按权益手机号与激活订单号查询权益包，activateOrderId 为空时取最新一条 */
    MobileBenefitPackageEntity queryByPhone(String phone, String activateOrderId);

    /**
     * Writes only the entity's used count, to every row with the entity's order id.
     */
    void updateUsedEntity(MobileBenefitPackageEntity entity);

    /** 向移动平台同步问诊数据 */
    void notifyConsultData(NotifyConsultDataVo vo);

    /** 向移动平台通知权益扣减/返还 */
    void notifyDeduct(NotifyConsultDeductVo vo);

    /** 按就诊记录当前状态同步问诊数据 */
    void updateNotifyConsultData(AdmissionEntity admissionEntity, OrderEntity orderEntity);

    /** 退款时返还一次权益并通知移动平台 */
    ResultData<Object> refundBenefitService(OrderEntity orderEntity, String packageId);
}
