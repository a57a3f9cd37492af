/*
 * Thin MyBatis-Plus service for patient admission records, exposing save, fetch by id and a
 * remark-only query under the interface's method names.
 */
package com.tormeria.onlineoutpatient.core.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.tormeria.onlineoutpatient.core.dao.PatientAdmissionMapper;
import com.tormeria.onlineoutpatient.core.model.PatientAdmission;
import com.tormeria.onlineoutpatient.core.service.PatientAdmissionService;
import org.springframework.stereotype.Service;

/** 患者就诊登记表读写 */
@Service
public class PatientAdmissionServiceImpl extends ServiceImpl<PatientAdmissionMapper, PatientAdmission> implements PatientAdmissionService {

    @Override
    public boolean insert(PatientAdmission patientAdmission) {
        return save(patientAdmission);
    }

    @Override
    public PatientAdmission getByid(Long id) {
        // Uses the built-in primary-key lookup and returns null when no row matches.
        return getById(id);
    }

    @Override
    public String queryRemark(Long id) {
        // Only the id and remark columns are selected, so the loaded entity's other fields stay
        // null; a missing row returns null.
        PatientAdmission admission = lambdaQuery().select(PatientAdmission::getId, PatientAdmission::getRemark)
                .eq(PatientAdmission::getId, id).one();
        return admission == null ? null : admission.getRemark();
    }

    @Override
    public PatientAdmission queryById(Long id) {
        // Builds an equality query on id instead of the primary-key lookup; a missing row gives
        // null.
        return lambdaQuery().eq(PatientAdmission::getId, id).one();
    }
}
