package com.tormeria.onlineoutpatient.core.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.tormeria.onlineoutpatient.core.model.PatientMedicalRecordEntity;

/** 患者病历服务 */
public interface PatientMedicalRecordService extends IService<PatientMedicalRecordEntity> {
}
