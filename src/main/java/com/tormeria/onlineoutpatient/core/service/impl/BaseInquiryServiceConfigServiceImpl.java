package com.tormeria.onlineoutpatient.core.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.tormeria.onlineoutpatient.core.dao.InquiryServiceConfigMapper;
import com.tormeria.onlineoutpatient.core.model.InquiryServiceConfigEntity;
import org.springframework.stereotype.Service;

/** 医生问诊服务配置表通用 CRUD 服务 */
@Service
public class BaseInquiryServiceConfigServiceImpl extends ServiceImpl<InquiryServiceConfigMapper, InquiryServiceConfigEntity> {
}
