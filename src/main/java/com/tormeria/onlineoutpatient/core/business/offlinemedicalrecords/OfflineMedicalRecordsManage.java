/*
 * Fetches a patient's offline registration records from HIS through the shared registered-record
 * service and enriches them. It looks up the patient first and turns a null service reply into an
 * empty success list. On a successful reply, it fills each record's name, plus age and sex derived
 * from the ID card number, then adds prescriptions and reports.
 */
package com.tormeria.onlineoutpatient.core.business.offlinemedicalrecords;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.onlineoutpatient.common.vo.RegisteredRecordResVo;
import com.tormeria.onlineoutpatient.core.business.offlinemedicalrecords.core.RegisteredRecordPublicService;
import com.tormeria.onlineoutpatient.core.dao.PatientMapper;
import com.tormeria.onlineoutpatient.core.model.PatientEntity;
import com.tormeria.onlineoutpatient.core.service.OrderService;
import com.tormeria.onlineoutpatient.core.utils.IDCardUtil;
import com.tormeria.onlineoutpatient.core.vo.HisMedicalsReqVo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @Description 线下（HIS）历史病历查询入口
 */
@Component
public class OfflineMedicalRecordsManage {

    @Autowired
    private PatientMapper patientMapper;
    @Autowired
    private RegisteredRecordPublicService registeredRecordPublicService;
    @Autowired
    private OrderService orderService;

    /**
     * 查询患者在 HIS 的挂号就诊记录，补上姓名、年龄、性别及每次就诊的处方药品和检验检查；HIS 未对接或无记录时返回空列表
     */
    public BaseResponse<List<RegisteredRecordResVo>> medicalRecords(HisMedicalsReqVo hisMedicalsReqVo) {
        PatientEntity patient = patientMapper.selectById(hisMedicalsReqVo.getPatientId());
        if (patient == null) {
            return BaseResponse.error("患者不存在");
        }
        BaseResponse<List<RegisteredRecordResVo>> response = registeredRecordPublicService.getRegisterRecord(hisMedicalsReqVo, patient);
        // A null reply from the record service becomes a successful empty list rather than an
        // error.
        if (response == null) {
            return BaseResponse.success(new ArrayList<>());
        }
        if (response.isSuccess() && response.getData() != null) {
            // Demographics are filled only when an ID card number exists; without one, records
            // keep their own values while prescriptions and reports are still added.
            if (StringUtils.isNotEmpty(patient.getIdcard())) {
                Integer age = IDCardUtil.getAge(patient.getIdcard());
                String gender = IDCardUtil.getGender(patient.getIdcard());
                for (RegisteredRecordResVo record : response.getData()) {
                    record.setName(patient.getPatientName());
                    // A null age is passed on as null, not as the text "null".
                    record.setAge(age == null ? null : age.toString());
                    record.setSex(gender);
                }
            }
            orderService.fillPrescriptionsAndReports(response.getData(), hisMedicalsReqVo.getAppCode());
        }
        // Error replies from the record service are returned unchanged.
        return response;
    }
}
