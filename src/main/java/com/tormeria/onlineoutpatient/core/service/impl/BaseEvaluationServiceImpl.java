package com.tormeria.onlineoutpatient.core.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.tormeria.onlineoutpatient.core.dao.EvaluationMapper;
import com.tormeria.onlineoutpatient.core.model.EvaluationEntity;
import org.springframework.stereotype.Service;

/** 问诊评价表通用 CRUD 服务 */
@Service
public class BaseEvaluationServiceImpl extends ServiceImpl<EvaluationMapper, EvaluationEntity> {
}
