/*
 * Default refund-callback handling: order and bill updates are delegated to the shared check
 * service, and hisRefund reports the refund to the hospital HIS for qualifying orders. hisRefund
 * finds the order by the callback's out trade number and returns null for orders that need no HIS
 * step. It then loads the hospital's merchant configuration and calls the HIS unregister interface
 * with a pipe-joined transaction string. Being @Primary makes this the bean chosen when the
 * interface is resolved by type among several implementations.
 */
package com.tormeria.onlineoutpatient.core.business.callbackrefundpaysuccess.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.onlineoutpatient.common.vo.pay.ResponseNotifyRestVo;
import com.tormeria.onlineoutpatient.core.business.callbackrefundpaysuccess.core.CheckOrderService;
import com.tormeria.onlineoutpatient.core.business.callbackrefundpaysuccess.service.CallbackRefundPaySuccess;
import com.tormeria.onlineoutpatient.core.common.enums.ServiceTypeEnum;
import com.tormeria.onlineoutpatient.core.dao.InquiryMchCodeMapper;
import com.tormeria.onlineoutpatient.core.model.InquiryMchCodeEntity;
import com.tormeria.onlineoutpatient.core.model.OrderEntity;
import com.tormeria.onlineoutpatient.core.service.HisTemplateService;
import com.tormeria.onlineoutpatient.core.vo.UnregisterPayMethodReqVo;
import com.tormeria.onlineoutpatient.core.vo.UnregisterPayMethodResVo;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

/**
 * 退款成功回调的默认实现：订单校验由公共服务完成，已在 HIS 挂号的复诊订单回写退号
 */
@Primary
@Component
public class CallbackRefundPaySuccessImpl implements CallbackRefundPaySuccess {

    private static final Logger log = LoggerFactory.getLogger(CallbackRefundPaySuccessImpl.class);

    @Autowired
    private CheckOrderService checkOrderService;
    @Autowired
    private InquiryMchCodeMapper inquiryMchCodeMapper;
    @Autowired
    private HisTemplateService hisTemplateService;

    @Override
    public BaseResponse<String> checkOrderService(ResponseNotifyRestVo dto) {
        return checkOrderService.checkOrderService(dto);
    }

    /**
     * 复诊订单有 HIS 就诊号且医院对接了 HIS 时回写退号；GNYFY 由取消挂号接口处理，这里跳过
     */
    @Override
    public BaseResponse<String> hisRefund(ResponseNotifyRestVo dto) {
        // The callback's outTradeNo is the order sequence used to find the order.
        OrderEntity order = checkOrderService.getOrderByOrderSeq(dto.getOutTradeNo());
        if (order == null) {
            return BaseResponse.error("订单不存在");
        }
        // Null signals that no HIS step applies: orders whose service type is not NOS, orders
        // without a clinic code, and orders with app code GNYFY are all skipped.
        if (!ServiceTypeEnum.NOS.getValue().equals(order.getServType()) || StringUtils.isEmpty(order.getClinicCode())
                || "GNYFY".equals(order.getAppCode())) {
            return null;
        }
        QueryWrapper<InquiryMchCodeEntity> wrapper = new QueryWrapper<>();
        InquiryMchCodeEntity probe = new InquiryMchCodeEntity();
        probe.setAppCode(order.getAppCode());
        probe.setHospitalId(order.getHospitalId());
        wrapper.setEntity(probe);
        // Appends limit 1 so that selectOne gets at most one row even if several configurations
        // match the app code and hospital.
        wrapper.last("limit 1");
        InquiryMchCodeEntity mchCode = inquiryMchCodeMapper.selectOne(wrapper);
        // Without a configuration row or a HIS URL, the hospital is treated as not connected to
        // HIS and null is returned.
        if (mchCode == null || StringUtils.isEmpty(mchCode.getHisUrl())) {
            return null;
        }
        UnregisterPayMethodReqVo req = new UnregisterPayMethodReqVo();
        req.setClinicCode(order.getClinicCode());
        // Fields are joined with a pipe in a fixed order; for example, refund R1, order O1, trade
        // T1 and amount 20 give SUCCESS|R1|O1|T1|20.
        req.setTransInfo("SUCCESS|" + dto.getRefundNo() + "|" + dto.getOutTradeNo() + "|" + dto.getTradeNo() + "|" + dto.getRefundMoney());
        UnregisterPayMethodResVo res = hisTemplateService.unregisterPayMethod(req);
        // A null reply or a result of -1 counts as failure; any other result is treated as
        // success.
        if (res == null || "-1".equals(res.getResult())) {
            log.info("订单{}HIS退号回写失败", order.getXId());
            return BaseResponse.error("HIS退号回写失败");
        }
        log.info("订单{}HIS退号回写成功", order.getXId());
        return BaseResponse.success("success");
    }
}
