/*
 * Handles a refund-success notification by loading the order named by the notification's
 * outTradeNo and checking it with refundParamsInvalid. Only if every check passes does it mark the
 * order refunded and update the pay bill row whose id is the order's billRefundId. The checks run
 * in this order: order exists, merchant config found, signature valid, sequence matches, amount
 * matches, status allowed. Each rejection still returns BaseResponse.success, with data "fail", so
 * callers must read the data rather than the success flag.
 */
package com.tormeria.onlineoutpatient.core.business.callbackrefundpaysuccess.core;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.onlineoutpatient.common.vo.pay.ResponseNotifyRestVo;
import com.tormeria.onlineoutpatient.core.common.enums.OrderStatusEnum;
import com.tormeria.onlineoutpatient.core.common.enums.PayBillStatusEnum;
import com.tormeria.onlineoutpatient.core.common.enums.ServiceTypeEnum;
import com.tormeria.onlineoutpatient.core.dao.OrderMapper;
import com.tormeria.onlineoutpatient.core.dao.ServiceMerchantConfigMapper;
import com.tormeria.onlineoutpatient.core.dao.ServicePayBillMapper;
import com.tormeria.onlineoutpatient.core.model.OrderEntity;
import com.tormeria.onlineoutpatient.core.model.ServiceMerchantConfigEntity;
import com.tormeria.onlineoutpatient.core.model.ServicePayBillEntity;
import com.tormeria.onlineoutpatient.core.service.impl.BaseInquiryOrderServiceImpl;
import com.tormeria.onlineoutpatient.core.utils.JsonUtil;
import com.tormeria.onlineoutpatient.core.utils.SignUtil;

import java.math.BigDecimal;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CheckOrderService {
    private static final Logger log = LoggerFactory.getLogger(CheckOrderService.class);

    @Autowired
    private BaseInquiryOrderServiceImpl baseInquiryOrderService;
    @Autowired
    private OrderMapper orderMapper;
    @Autowired
    private ServicePayBillMapper servicePayBillMapper;

    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;

    public BaseResponse<String> checkOrderService(ResponseNotifyRestVo dto) {

        log.info("退款回调doWhilePayCallBack dto :{}", JsonUtil.convertObject(dto));

        // May be null. The null case is caught first thing in refundParamsInvalid, so the order
        // must not be used before that call.
        OrderEntity orderInfo = getOrderByOrderSeq(dto.getOutTradeNo());

        if (refundParamsInvalid(dto, orderInfo))
            return BaseResponse.success("fail");

        log.info("退款时间:{}"+dto.getRefundTime());

        //更新订单的退款状态
        orderInfo.setStatus(OrderStatusEnum.REFUNDED.getValue());
        orderInfo.setRefundTime(dto.getRefundTime());
        // The order is written before the bill. These are two separate mapper calls, so a failure
        // in the second leaves the order already marked refunded.
        orderMapper.updateOrderEntity(orderInfo);


        // A fresh entity carries only the id and refund fields, and the id comes from the stored
        // order, not from the notification.
        ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
        servicePayBillEntity.setRefundTime(dto.getRefundTime());
        //更新流水信息账单表
        servicePayBillEntity.setId(orderInfo.getBillRefundId());
        servicePayBillEntity.setRefundAmount(dto.getRefundMoney());
        servicePayBillEntity.setRefundNo(dto.getRefundNo());
        servicePayBillEntity.setStatus(PayBillStatusEnum.REFUNDED.getValue());
        servicePayBillEntity.setTradeStatus("SUCCESS");
        servicePayBillMapper.updateById(servicePayBillEntity);
        log.info("退款回调成功:{}", "success");
        return BaseResponse.success("success");
    }

    /**
     * Matches on orderSeq through entity conditions. The appended "limit 1" makes getOne return
     * one row even when the sequence is duplicated.
     */
    public OrderEntity getOrderByOrderSeq(String orderSeq) {
        QueryWrapper<OrderEntity> queryWrapper = new QueryWrapper<>();
        OrderEntity wrapperEntity = new OrderEntity();
        wrapperEntity.setOrderSeq(orderSeq);
        queryWrapper.setEntity(wrapperEntity);
        queryWrapper.last("limit 1");
        return baseInquiryOrderService.getOne(queryWrapper);
    }

    /**
     * Returns true to reject. Checks stop at the first failure, and each failure logs its own
     * reason.
     */
    private boolean refundParamsInvalid(ResponseNotifyRestVo dto, OrderEntity orderInfo) {

        if (orderInfo == null) {
            log.error("未查询到该订单,支付系统交易编号={},业务系统交易编号={}", dto.getOutTradeNo());
            return true;
        }

        // The notification's fields become the key/value map that checkSign verifies below.
        Map<String, String> map = SignUtil.getKeyAndValue(dto);

        QueryWrapper queryWrapper = new QueryWrapper();
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = new ServiceMerchantConfigEntity();
        serviceMerchantConfigEntity.setAppCode(orderInfo.getAppCode());
        serviceMerchantConfigEntity.setHospitalId(orderInfo.getHospitalId());
        //ZHJYJF 类型的特殊处理
        if ("ZHJYJF".equals(orderInfo.getFundType())) {
            serviceMerchantConfigEntity.setBizSysSeq("ZHJYJF");
        }else
            serviceMerchantConfigEntity.setBizSysSeq(ServiceTypeEnum.getCode(orderInfo.getServType()));
        serviceMerchantConfigEntity.setApplyName(orderInfo.getPayMethod());

        queryWrapper.setEntity(serviceMerchantConfigEntity);
        log.info("查询支付配置表入参:{}"+serviceMerchantConfigEntity.toString());
        // The config must match all four fields: appCode, hospitalId, bizSysSeq and applyName, the
        // last taken from the order's payMethod.
        ServiceMerchantConfigEntity serviceMerchantConfig = serviceMerchantConfigMapper.selectOne(queryWrapper);


        if (serviceMerchantConfig == null) {
            log.info("未在数据库中配置支付应用code");
            return true;
        }

        log.info("查询支付配置表出参serviceMerchantConfigEntity:{}" + serviceMerchantConfigEntity.toString());

        // The signature is checked with the applyKey of the matched merchant config, so each
        // merchant row supplies its own key.
        if (!SignUtil.checkSign(map, serviceMerchantConfig.getApplyKey())) {
            log.info("回调中该订单的签名不正确,订单信息:{}", orderInfo.toString());
            return true;
        }

        if (!orderInfo.getOrderSeq().equals(dto.getOutTradeNo())) {
            log.error("订单信息与回调参数不匹配,订单={},回调参数={}", orderInfo.toString(), dto.toString());
            return true;
        }

        // For NOS orders with an ownCost string, that value is compared to totalAmount instead of
        // payAmount. compareTo ignores scale, so ownCost "10.0" equals a totalAmount of 10.00.
        if (orderInfo.getServType().equals(ServiceTypeEnum.NOS.getValue()) && StringUtils.isNotEmpty(orderInfo.getOwnCost())) {

            BigDecimal bigDecimal = new BigDecimal(orderInfo.getOwnCost());
            if (0 != bigDecimal.compareTo(dto.getTotalAmount())) {
                log.error("订单金额与退款金额不匹配,订单={},回调参数={}", orderInfo.toString(), dto.toString());
                return true;
            }
        } else {
            if (0 != orderInfo.getPayAmount().compareTo(dto.getTotalAmount())) {
                log.error("订单金额与退款金额不匹配,订单={},回调参数={}", orderInfo.toString(), dto.toString());
                return true;
            }

        }

        // Both PAID and REFUNDED pass, so a repeated notification for an already-refunded order is
        // accepted and rewrites the same refund fields.
        if (!(OrderStatusEnum.PAID.getValue().equals(orderInfo.getStatus()) || OrderStatusEnum.REFUNDED.getValue().equals(orderInfo.getStatus()))) {

            log.error("----------doWhilePayCallBack 订单状态异常,订单非已支付或者退款中状态!-------------:{}", orderInfo);
            return true;

        }

        return false;
    }
}
