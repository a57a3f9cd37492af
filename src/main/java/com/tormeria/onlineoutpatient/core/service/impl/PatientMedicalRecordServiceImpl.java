package com.tormeria.onlineoutpatient.core.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.tormeria.onlineoutpatient.core.dao.PatientMedicalRecordMapper;
import com.tormeria.onlineoutpatient.core.model.PatientMedicalRecordEntity;
import com.tormeria.onlineoutpatient.core.service.PatientMedicalRecordService;
import org.springframework.stereotype.Service;

/** 患者病历表通用读写 */
@Service
public class PatientMedicalRecordServiceImpl extends ServiceImpl<PatientMedicalRecordMapper, PatientMedicalRecordEntity>
        implements PatientMedicalRecordService {
}
