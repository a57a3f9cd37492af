/*
 * Keeps a local benefit-package row per activation order, holding the used count and the time
 * limit, and reports to the mobile benefit platform by posting JSON. In refundBenefitService, the
 * package is loaded by order id, the used count is decreased and saved, and a deduct notice is
 * sent. If the consult order has an admission, consultation data is synced as well. Every outbound
 * call goes through post, which logs failures and never throws, so local changes stay even when
 * the platform rejects a notice.
 */
package com.tormeria.onlineoutpatient.core.service.mobile.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.tormeria.onlineoutpatient.common.util.ResultData;
import com.tormeria.onlineoutpatient.core.dao.AdmissionMapper;
import com.tormeria.onlineoutpatient.core.dao.MobileBenefitPackageMapper;
import com.tormeria.onlineoutpatient.core.model.AdmissionEntity;
import com.tormeria.onlineoutpatient.core.model.MobileBenefitPackageEntity;
import com.tormeria.onlineoutpatient.core.model.OrderEntity;
import com.tormeria.onlineoutpatient.core.service.mobile.MobileBenefitPackageService;
import com.tormeria.onlineoutpatient.core.utils.DateUtils;
import com.tormeria.onlineoutpatient.core.utils.HttpKit;
import com.tormeria.onlineoutpatient.core.vo.mobile.NotifyConsultDataVo;
import com.tormeria.onlineoutpatient.core.vo.mobile.NotifyConsultDeductVo;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/** 移动权益包：本地次数记录 + 移动权益平台问诊数据/扣减通知 */
@Slf4j
@Service
public class MobileBenefitPackageServiceImpl extends ServiceImpl<MobileBenefitPackageMapper, MobileBenefitPackageEntity>
        implements MobileBenefitPackageService {

    /**
     * Base address of the mobile benefit platform; endpoint paths are appended directly.
     */
    @Value("${outside.mobile-benefit-url}")
    private String mobileBenefitUrl;

    @Autowired
    private AdmissionMapper admissionMapper;

    @Override
    public MobileBenefitPackageEntity queryByPhone(String phone, String activateOrderId) {
        if (StringUtils.isBlank(phone)) {
            return null;
        }
        // When activateOrderId is blank, its condition is dropped and only the phone filters;
        // "limit 1" is appended as raw SQL with no ordering, so which of several rows is returned
        // depends on the database.
        return lambdaQuery().eq(MobileBenefitPackageEntity::getPhone, phone)
                .eq(StringUtils.isNotBlank(activateOrderId), MobileBenefitPackageEntity::getOrderId, activateOrderId)
                .last("limit 1").one();
    }

    @Override
    public void updateUsedEntity(MobileBenefitPackageEntity entity) {
        lambdaUpdate().set(MobileBenefitPackageEntity::getUsed, entity.getUsed())
                .eq(MobileBenefitPackageEntity::getOrderId, entity.getOrderId()).update();
    }

    @Override
    public void notifyConsultData(NotifyConsultDataVo vo) {
        post("/notifyConsultData", vo);
    }

    @Override
    public void notifyDeduct(NotifyConsultDeductVo vo) {
        post("/notifyDeduct", vo);
    }

    @Override
    public void updateNotifyConsultData(AdmissionEntity admissionEntity, OrderEntity orderEntity) {
        // The admission's packageId is matched against the package's orderId column.
        MobileBenefitPackageEntity entity = queryByOrderId(admissionEntity.getPackageId());
        if (entity == null) {
            log.info("权益包{}不存在，不同步问诊数据", admissionEntity.getPackageId());
            return;
        }
        NotifyConsultDataVo vo = new NotifyConsultDataVo();
        vo.setActivateOrderId(entity.getOrderId());
        vo.setConsultOrderNo(admissionEntity.getXId());
        // A null status is sent as the string "null".
        vo.setStatus(String.valueOf(admissionEntity.getStatus()));
        vo.setProductId(entity.getProductId());
        vo.setPatientId(entity.getUserId());
        vo.setExpertName(admissionEntity.getDoctorName());
        if (orderEntity != null && orderEntity.getXCreateTime() != null) {
            vo.setOrderDate(DateUtils.dateToFullString(orderEntity.getXCreateTime()));
        }
        notifyConsultData(vo);
    }

    @Override
    public ResultData<Object> refundBenefitService(OrderEntity orderEntity, String packageId) {
        ResultData<Object> result = new ResultData<>();
        MobileBenefitPackageEntity entity = queryByOrderId(packageId);
        if (entity == null) {
            return result.error("权益包不存在");
        }
        // A null or zero used count has nothing to return, so the refund fails before any update
        // or notice.
        if (entity.getUsed() == null || entity.getUsed() <= 0) {
            return result.error("权益包无可返还次数");
        }
        // The decrement is saved before the platform is notified, and a failed notice does not
        // roll it back.
        entity.setUsed(entity.getUsed() - 1);
        updateUsedEntity(entity);
        AdmissionEntity admission = admissionMapper.queryAdmByOrderId(orderEntity.getXId());
        NotifyConsultDeductVo vo = new NotifyConsultDeductVo();
        vo.setActivateOrderId(entity.getOrderId());
        vo.setProductId(entity.getProductId());
        // The business order id prefers the admission id and falls back to the order id when there
        // is no admission.
        vo.setBizOrderId(admission != null ? admission.getXId() : orderEntity.getXId());
        vo.setOperation("2");
        vo.setNum(String.valueOf(entity.getTimeLimit()));
        // Remaining uses are computed after the decrement, e.g. time limit 5 and used 3 become
        // used 2, giving surplus 3.
        vo.setSurplusNum(String.valueOf(entity.getTimeLimit() - entity.getUsed()));
        vo.setConsumeNum("1");
        notifyDeduct(vo);
        if (admission != null) {
            updateNotifyConsultData(admission, orderEntity);
        }
        // Success is returned whatever the platform answered, since post swallows its failures.
        return result.success();
    }

    private MobileBenefitPackageEntity queryByOrderId(String orderId) {
        // A blank id returns null without querying, which callers treat as "package not found".
        if (StringUtils.isBlank(orderId)) {
            return null;
        }
        return lambdaQuery().eq(MobileBenefitPackageEntity::getOrderId, orderId).last("limit 1").one();
    }

    /** 通知移动权益平台，失败只记录日志，不影响问诊主流程 */
    private void post(String path, Object body) {
        String url = mobileBenefitUrl + path;
        String json = JSON.toJSONString(body);
        try {
            log.info("移动权益平台请求url:{},入参:{}", url, json);
            String result = HttpKit.jsonPost(url, json);
            log.info("移动权益平台返回:{}", result);
            // A reply that is not JSON makes parseObject throw, which the catch below logs.
            JSONObject resp = StringUtils.isBlank(result) ? null : JSON.parseObject(result);
            // Only a code field equal to the string "1" counts as success; anything else,
            // including a missing code, is logged as a warning.
            if (resp == null || !"1".equals(resp.getString("code"))) {
                log.warn("移动权益平台通知失败:{}", result);
            }
        } catch (Exception e) {
            log.error("移动权益平台通知异常:{}", e.getMessage());
        }
    }
}
