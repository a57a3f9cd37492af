/*
 * MyBatis-Plus service for patient admission registrations. It adds insert, id lookups and a
 * remark lookup on top of IService's generic CRUD.
 */
package com.tormeria.onlineoutpatient.core.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.tormeria.onlineoutpatient.core.model.PatientAdmission;

/** 患者就诊登记表服务 */
public interface PatientAdmissionService extends IService<PatientAdmission> {

    boolean insert(PatientAdmission patientAdmission);

    PatientAdmission getByid(Long id);

    String queryRemark(Long id);

    PatientAdmission queryById(Long id);
}
