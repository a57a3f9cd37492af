package com.tormeria.onlineoutpatient.core.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.tormeria.onlineoutpatient.core.dao.OrderMapper;
import com.tormeria.onlineoutpatient.core.model.OrderEntity;
import org.springframework.stereotype.Service;

/** 问诊订单表通用 CRUD 服务 */
@Service
public class BaseInquiryOrderServiceImpl extends ServiceImpl<OrderMapper, OrderEntity> {
}
