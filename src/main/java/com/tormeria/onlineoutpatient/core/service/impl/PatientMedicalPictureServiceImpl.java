/*
 * Saves a medical record's picture URLs through one mapper call. Blank URLs are dropped first. A
 * blank record id, a null list or no remaining URL returns false without touching the database.
 * The result is true only when the reported insert count equals the number of URLs sent.
 */
package com.tormeria.onlineoutpatient.core.service.impl;

import com.tormeria.onlineoutpatient.core.dao.PatientMedicalPictureMapper;
import com.tormeria.onlineoutpatient.core.service.PatientMedicalPictureService;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import java.util.List;
import java.util.stream.Collectors;

/** 病历图片写入 patient_medical_picture 表，每张图片一行 */
@Slf4j
@Service
public class PatientMedicalPictureServiceImpl implements PatientMedicalPictureService {

    @Autowired
    private PatientMedicalPictureMapper patientMedicalPictureMapper;

    @Override
    public boolean insertPatientMedicalPicture(List<String> pics, String medicalRecordId) {
        if (StringUtils.isBlank(medicalRecordId) || pics == null) {
            return false;
        }
        // For example ["a", "", " "] becomes ["a"], so one row is inserted.
        List<String> urls = pics.stream().filter(StringUtils::isNotBlank).collect(Collectors.toList());
        if (urls.isEmpty()) {
            return false;
        }
        Integer count = patientMedicalPictureMapper.insertPictures(medicalRecordId, urls);
        log.info("病历{}保存图片{}张", medicalRecordId, count);
        // A null count counts as failure; otherwise the Integer is unboxed and compared with the
        // list size.
        return count != null && count == urls.size();
    }
}
