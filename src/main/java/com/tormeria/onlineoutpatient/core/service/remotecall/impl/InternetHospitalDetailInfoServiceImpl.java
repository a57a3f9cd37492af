/*
 * Wraps each remote operation in a JSON POST: a method builds a body and picks a URL from
 * configuration or from the caller, then hands both to the shared post helper. That helper
 * serializes with fastjson, sends through HttpKit and unwraps BaseResponse.data. HTTP errors,
 * transport failures, blank replies and unsuccessful responses all come back as null rather than
 * as exceptions. getMedicalInfoByAdmId is the only method that reads the database; it resolves an
 * admission before delegating to getMedicalInfoById.
 */
package com.tormeria.onlineoutpatient.core.service.remotecall.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.onlineoutpatient.core.dao.AdmissionMapper;
import com.tormeria.onlineoutpatient.core.model.AdmissionEntity;
import com.tormeria.onlineoutpatient.core.service.remotecall.InternetHospitalDetailInfoService;
import com.tormeria.onlineoutpatient.core.utils.HttpKit;
import com.tormeria.onlineoutpatient.core.vo.HisDeptAndDocCodeVo;
import com.tormeria.onlineoutpatient.core.vo.InternetHospitalEntity;
import com.tormeria.sysinfocloudcommon.vo.medical.InsertTagsRecordVo;
import com.tormeria.sysinfocloudcommon.vo.medical.MedicalSortVo;
import com.tormeria.sysinfocloudcommon.vo.medical.PatientDynamicMedicalEntityVo;
import com.tormeria.sysinfocloudcommon.vo.medical.PatientDynamicMedicalIdVo;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import java.util.List;

/** 通过 HTTP 调用互联网医院、医生用户与病历服务；任何失败都记日志并返回 null */
@Slf4j
@Service
public class InternetHospitalDetailInfoServiceImpl implements InternetHospitalDetailInfoService {

    /**
     * Path shared by the three patient-medical endpoints; it is appended to patientMedicalUrl
     * before each endpoint name.
     */
    private static final String MEDICAL_PATH = "/cloud/sysinfocloud/patientDynamicMedical";

    @Value("${outside.patient-medical-url}")
    private String patientMedicalUrl;

    @Value("${outside.doctor-info-url}")
    private String doctorInfoUrl;

    @Autowired
    private AdmissionMapper admissionMapper;

    @Override
    public InternetHospitalEntity getInternetHospitalInfo(String hospitalId, String internetHospitalUrl) {
        // A blank id or URL skips the request entirely and returns null, the same result as a
        // failed call.
        if (StringUtils.isBlank(hospitalId) || StringUtils.isBlank(internetHospitalUrl)) {
            return null;
        }
        JSONObject body = new JSONObject();
        // The hospital id goes out under the key organId.
        body.put("organId", hospitalId);
        return post(internetHospitalUrl, body, new TypeReference<BaseResponse<InternetHospitalEntity>>() {
        });
    }

    @Override
    public String insertTagsRecord(InsertTagsRecordVo insertTagsRecordVo) {
        return post(patientMedicalUrl + MEDICAL_PATH + "/insertTagsRecord", insertTagsRecordVo,
                new TypeReference<BaseResponse<String>>() {
                });
    }

    @Override
    public HisDeptAndDocCodeVo getHisDeptAndDocCode(String deptId, String doctorId) {
        // Unlike getInternetHospitalInfo and getMedicalInfoById, this method does not reject blank
        // ids; they are posted as given.
        JSONObject body = new JSONObject();
        body.put("deptId", deptId);
        body.put("doctorId", doctorId);
        return post(doctorInfoUrl + "/doctor/getHisDeptAndDocCode", body, new TypeReference<BaseResponse<HisDeptAndDocCodeVo>>() {
        });
    }

    @Override
    public PatientDynamicMedicalEntityVo getMedicalInfoById(String medicalRecordId) {
        if (StringUtils.isBlank(medicalRecordId)) {
            return null;
        }
        PatientDynamicMedicalIdVo idVo = new PatientDynamicMedicalIdVo();
        idVo.setId(medicalRecordId);
        return post(patientMedicalUrl + MEDICAL_PATH + "/getMedicalById", idVo,
                new TypeReference<BaseResponse<PatientDynamicMedicalEntityVo>>() {
                });
    }

    @Override
    public PatientDynamicMedicalEntityVo getMedicalInfoByAdmId(String admId) {
        // The admission is loaded locally first; a missing row is logged and returns null without
        // any remote request.
        AdmissionEntity admission = admissionMapper.findById(admId);
        if (admission == null) {
            log.info("就诊记录{}不存在", admId);
            return null;
        }
        // A blank medicalRecordId on the admission makes getMedicalInfoById return null without
        // sending anything.
        return getMedicalInfoById(admission.getMedicalRecordId());
    }

    @Override
    public List<MedicalSortVo> getMedicalUserFills(Integer servType, String medicalDetail, String hospitalId, String deptId) {
        JSONObject body = new JSONObject();
        body.put("servType", servType);
        body.put("medicalDetail", medicalDetail);
        body.put("hospitalId", hospitalId);
        body.put("deptId", deptId);
        return post(patientMedicalUrl + MEDICAL_PATH + "/getMedicalUserFills", body,
                new TypeReference<BaseResponse<List<MedicalSortVo>>>() {
                });
    }

    /** POST JSON 并取 BaseResponse.data；非成功返回或异常时返回 null */
    private <T> T post(String url, Object body, TypeReference<BaseResponse<T>> type) {
        // Serialization runs outside the try block, so a body that fastjson cannot serialize
        // throws to the caller instead of turning into null.
        String json = JSON.toJSONString(body);
        try {
            log.info("远程调用url:{},入参:{}", url, json);
            // jsonPost throws UncheckedIOException for IO errors and for HTTP status 400 or above;
            // the catch below turns either case into null.
            String result = HttpKit.jsonPost(url, json);
            log.info("远程调用返回:{}", result);
            // An empty or whitespace-only reply yields null without parsing. Otherwise the
            // TypeReference carries the generic data type, for example List<MedicalSortVo>, so
            // data is built as that type and not as a raw JSONObject.
            BaseResponse<T> response = StringUtils.isBlank(result) ? null : JSON.parseObject(result, type);
            // Data is returned only when isSuccess is true. A successful response with null data
            // also yields null, so callers cannot tell it apart from a failure.
            return response != null && response.isSuccess() ? response.getData() : null;
        } catch (Exception e) {
            // Only the exception message is logged, not the stack trace, and the exception does
            // not propagate.
            log.error("远程调用{}异常:{}", url, e.getMessage());
            return null;
        }
    }
}
