/*
 * Blocks a duplicate order by scanning the patient's unpaid and paid orders for the same doctor
 * and service type. An unpaid order refuses at once. A paid order refuses only when its linked
 * admission is still in an active status. If neither occurs, the shared allow response is
 * returned.
 */
package com.tormeria.onlineoutpatient.core.business.allowcheck.core;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.onlineoutpatient.common.vo.AllowBuyCheckReqVO;
import com.tormeria.onlineoutpatient.common.vo.AllowBuyCheckRespVO;
import com.tormeria.onlineoutpatient.core.common.enums.AdmissionStatusEnum;
import com.tormeria.onlineoutpatient.core.common.enums.OrderStatusEnum;
import com.tormeria.onlineoutpatient.core.dao.AdmissionMapper;
import com.tormeria.onlineoutpatient.core.dao.OrderMapper;
import com.tormeria.onlineoutpatient.core.model.AdmissionEntity;
import com.tormeria.onlineoutpatient.core.model.OrderEntity;

import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 下单前订单校验：同一患者、医生、服务类型下没有待支付订单或进行中的问诊
 */
@Component
public class OrderCheckPublicService {

    /**
     * Statuses 1, 2, 16 and 17 (awaiting reception, in consultation, awaiting check-in, passed
     * number) count as still active.
     */
    private static final List<Integer> ACTIVE_ADMISSION = Arrays.asList(AdmissionStatusEnum.TO_BE_RECEIVED.getValue(),
            AdmissionStatusEnum.IN_CONSULTATION.getValue(), AdmissionStatusEnum.WAIT_ADMISSION.getValue(),
            AdmissionStatusEnum.PASSNUMBER.getValue());

    @Autowired
    private OrderMapper orderMapper;
    @Autowired
    private AdmissionMapper admissionMapper;

    public BaseResponse<AllowBuyCheckRespVO> orderCheck(AllowBuyCheckReqVO param) {
        QueryWrapper<OrderEntity> wrapper = new QueryWrapper<>();
        OrderEntity probe = new OrderEntity();
        probe.setPatientId(param.getPatientId());
        probe.setDoctorId(param.getDoctorId());
        probe.setServType(param.getServType());
        wrapper.setEntity(probe);
        wrapper.in("status", OrderStatusEnum.TOPAY.getValue(), OrderStatusEnum.PAID.getValue());
        // Returns on the first offending order, so when both kinds exist the message depends on
        // the order in which the query returns rows.
        for (OrderEntity order : orderMapper.selectList(wrapper)) {
            if (OrderStatusEnum.TOPAY.getValue().equals(order.getStatus())) {
                return BaseResponse.error("存在待支付的订单，请先完成支付或取消");
            }
            // One admission lookup is made per paid order; a paid order with no admission does not
            // block.
            AdmissionEntity admission = admissionMapper.queryAdmByOrderId(order.getXId());
            if (admission != null && ACTIVE_ADMISSION.contains(admission.getStatus())) {
                return BaseResponse.error("该医生处有进行中的问诊，请勿重复下单");
            }
        }
        return PatientCheckPublicService.allow();
    }
}
