/*
 * Looks up the order named by a payment callback's outTradeNo and checks the callback against it
 * before payment handling goes on. inquireOrder finds the order by its sequence number and then
 * calls payParamsInvalid. That method finds the merchant config row for the order's app code, hospital,
 * business code and pay method, verifies the signature with that row's key, and compares the order
 * number, amount and status; it answers true when a check failed. inquireOrder
 * returns a success response in every case: null data when no order exists, a new empty
 * OrderEntity when a check failed, and the stored order when all checks pass.
 */
package com.tormeria.onlineoutpatient.core.business.callbackwhilepaysuccess.core;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.onlineoutpatient.common.vo.pay.ResponseNotifyRestVo;
import com.tormeria.onlineoutpatient.core.common.enums.OrderStatusEnum;
import com.tormeria.onlineoutpatient.core.common.enums.ServiceTypeEnum;
import com.tormeria.onlineoutpatient.core.dao.ServiceMerchantConfigMapper;
import com.tormeria.onlineoutpatient.core.model.OrderEntity;
import com.tormeria.onlineoutpatient.core.model.ServiceMerchantConfigEntity;
import com.tormeria.onlineoutpatient.core.service.impl.BaseInquiryOrderServiceImpl;
import com.tormeria.onlineoutpatient.core.utils.SignUtil;

import java.math.BigDecimal;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @description: 查询订单信息
 */
@Component
public class InquireOrderService {

    private static final Logger log = LoggerFactory.getLogger(InquireOrderService.class);
    @Autowired
    private BaseInquiryOrderServiceImpl baseInquiryOrderService;
    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;


    /**
     * 支付回调查询真实订单信息，验签 验证订单状态是否符合
     * @param dto
     * @return
     */
    public BaseResponse<OrderEntity> inquireOrder(ResponseNotifyRestVo dto){
        //根据订单号查询订单信息 若订单存在，则继续业务流程，若订单不存在，直接返回
        QueryWrapper<OrderEntity> queryWrapper = new QueryWrapper<>();
        OrderEntity wrapperEntity = new OrderEntity();
        wrapperEntity.setOrderSeq(dto.getOutTradeNo());
        queryWrapper.setEntity(wrapperEntity);
        OrderEntity orderInfo = baseInquiryOrderService.getOne(queryWrapper);
        // A missing order still comes back as a success, so callers must test the data for null
        // rather than rely on isSuccess.
        if (orderInfo == null) {
            return BaseResponse.success(orderInfo);
        }
        log.info("支付回调查询订单信息:{}",orderInfo.toString());
        //验签 验证订单状态是否符合
        if (payParamsInvalid(dto,orderInfo)){
            // A freshly built entity with no fields set marks a failed check, which keeps it
            // distinct from both the null and the real-order results.
            return BaseResponse.success(new OrderEntity());
        }
        return BaseResponse.success(orderInfo);
    }

    /**
     * 验签 验证订单状态是否符合
     * @param dto
     * @param orderInfo
     * @return
     */
    public boolean payParamsInvalid(ResponseNotifyRestVo dto, OrderEntity orderInfo){

        Map<String, String> map = SignUtil.getKeyAndValue(dto);
        QueryWrapper wrapper = new QueryWrapper();
        //查询支付配置表
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = new ServiceMerchantConfigEntity();
        serviceMerchantConfigEntity.setAppCode(orderInfo.getAppCode());
        serviceMerchantConfigEntity.setHospitalId(orderInfo.getHospitalId());
        // Orders whose fund type is "ZHJYJF" use that literal as bizSysSeq. All others use the
        // code ServiceTypeEnum maps from the order's service type, so one hospital and app can
        // hold a separate key per service type.
        if ("ZHJYJF".equals(orderInfo.getFundType())){
            serviceMerchantConfigEntity.setBizSysSeq("ZHJYJF");
        }else {
            serviceMerchantConfigEntity.setBizSysSeq(ServiceTypeEnum.getCode(orderInfo.getServType()));
        }
        serviceMerchantConfigEntity.setApplyName(orderInfo.getPayMethod());
        wrapper.setEntity(serviceMerchantConfigEntity);
        log.info("查询支付配置表入参:{}"+serviceMerchantConfigEntity.toString());
        ServiceMerchantConfigEntity serviceMerchantConfig = serviceMerchantConfigMapper.selectOne(wrapper);
        // Without a config row there is no key to verify the signature with, so the callback is
        // treated as failing.
        if (serviceMerchantConfig==null){
            log.info("未在数据库中配置支付应用code");
            return true;
        }
        log.info("serviceMerchantConfig:{}"+serviceMerchantConfig.toString());
        //验签
        if(!SignUtil.checkSign(map,serviceMerchantConfig.getApplyKey())){
            log.info("回调中该订单的签名不正确,订单信息:{}", orderInfo.toString());
            return true;
        }
        //验证订单是否存在
        if (orderInfo == null) {
            log.error("未查询到该订单,支付系统交易编号={},业务系统交易编号={}",  dto.getOutTradeNo());
            return true;
        }
        //验证订单号是否匹配
        if (!orderInfo.getOrderSeq().equals(dto.getOutTradeNo())) {
            log.error("订单信息与回调参数不匹配,订单={},回调参数={}", orderInfo.toString(), dto.toString());
            return true;
        }
        //验证订单金额是否匹配
        if(orderInfo.getServType().equals(ServiceTypeEnum.NOS.getValue()) && StringUtils.isNotEmpty(orderInfo.getOwnCost())){
            BigDecimal bigDecimal=new BigDecimal(orderInfo.getOwnCost());
            if(!(0 == bigDecimal.compareTo(dto.getTotalAmount()))){
                log.error("订单金额与支付金额不匹配,订单={},回调参数={}", orderInfo.toString(), dto.toString());
                return true;
            }
        }else{
            if(!(0 == orderInfo.getPayAmount().compareTo(dto.getTotalAmount()))){
                log.error("订单金额与支付金额不匹配,订单={},回调参数={}", orderInfo.toString(), dto.toString());
                return true;
            }
        }

        // 验证订单状态：非待支付状态时，仅机构2291下有排班的NOS订单放行
        if (OrderStatusEnum.TOPAY.getValue().intValue() !=orderInfo.getStatus().intValue() && !(("2291").equals(orderInfo.getOrganId()) && ServiceTypeEnum.NOS.getValue().equals(orderInfo.getServType()) && StringUtils.isNotEmpty(orderInfo.getScheduleId()))){
            log.error("doWhilePayCallBack " + "订单状态异常,订单非待支付状态!:{}",orderInfo.getStatus());
            return true;
        }
        return false;
    }

}
