package com.tormeria.onlineoutpatient.core.service.impl;

import com.tormeria.onlineoutpatient.core.service.PatientMedicalPictureService;
import com.tormeria.onlineoutpatient.core.utils.id.UUIDUtil;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/** 病历图片写入 patient_medical_picture 表，每张图片一行 */
@Slf4j
@Service
public class PatientMedicalPictureServiceImpl implements PatientMedicalPictureService {

    private static final String INSERT_SQL = "insert into patient_medical_picture "
            + "(x_id, medical_record_id, picture_url, x_create_time, x_update_time, x_version) values (?, ?, ?, ?, ?, 0)";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean insertPatientMedicalPicture(List<String> pics, String medicalRecordId) {
        if (StringUtils.isBlank(medicalRecordId) || pics == null) {
            return false;
        }
        Timestamp now = new Timestamp(System.currentTimeMillis());
        List<Object[]> rows = new ArrayList<>();
        for (String pic : pics) {
            if (StringUtils.isNotBlank(pic)) {
                rows.add(new Object[]{UUIDUtil.getUUID(), medicalRecordId, pic, now, now});
            }
        }
        if (rows.isEmpty()) {
            return false;
        }
        int[] counts = jdbcTemplate.batchUpdate(INSERT_SQL, rows);
        log.info("病历{}保存图片{}张", medicalRecordId, counts.length);
        return counts.length == rows.size();
    }
}
