package com.tormeria.onlineoutpatient.core.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.tormeria.onlineoutpatient.core.dao.AdmissionMapper;
import com.tormeria.onlineoutpatient.core.model.AdmissionEntity;
import org.springframework.stereotype.Service;

/** 就诊记录表通用 CRUD 服务 */
@Service
public class BaseInquiryAdmissionServiceImpl extends ServiceImpl<AdmissionMapper, AdmissionEntity> {
}
