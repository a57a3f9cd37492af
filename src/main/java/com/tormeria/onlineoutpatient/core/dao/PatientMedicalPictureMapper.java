package com.tormeria.onlineoutpatient.core.dao;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/** 病历图片持久层 */
@Mapper
public interface PatientMedicalPictureMapper {

    /** 查询病历关联的图片地址 */
    List<String> queryRecordPictures(@Param("medicalRecordId") String medicalRecordId);

    /** 按列表顺序保存病历图片，返回写入行数 */
    Integer insertPictures(@Param("medicalRecordId") String medicalRecordId, @Param("pictureUrls") List<String> pictureUrls);
}
