/*
 * Fetches a patient's registration records from the hospital's HIS, newest first. It reads the HIS
 * address from the row matching appCode and hospitalId, asks the doctor service for the doctor's
 * department, then passes patient, department and doctor details to HisTemplateService. Callers
 * get one of three results: an error response, a success list, or null when the hospital has no
 * HIS address or HIS returns no records.
 */
package com.tormeria.onlineoutpatient.core.business.offlinemedicalrecords.core;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.doctoruser.api.pojo.base.dto.doctor.QueryPersonnelInfoReq;
import com.doctoruser.api.pojo.base.vo.doctor.PersonnelInfo;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.onlineoutpatient.common.vo.RegisteredRecordResVo;
import com.tormeria.onlineoutpatient.core.dao.InquiryMchCodeMapper;
import com.tormeria.onlineoutpatient.core.dao.PatientMapper;
import com.tormeria.onlineoutpatient.core.model.InquiryMchCodeEntity;
import com.tormeria.onlineoutpatient.core.model.PatientEntity;
import com.tormeria.onlineoutpatient.core.service.HisTemplateService;
import com.tormeria.onlineoutpatient.core.service.client.DoctorInfofeignClient;
import com.tormeria.onlineoutpatient.core.vo.HisMedicalsReqVo;

import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class RegisteredRecordPublicService {

    private static final Logger log = LoggerFactory.getLogger(RegisteredRecordPublicService.class);
    @Autowired
    private PatientMapper patientMapper;

    @Autowired
    private InquiryMchCodeMapper inquiryMchCodeMapper;

    @Autowired
    private DoctorInfofeignClient doctorClient;
    @Autowired
    private HisTemplateService hisTemplateService;

    /**
     * patientEntity must be non-null, since its id card is read at once. From the request only
     * appCode, hospitalId and doctorId are used.
     */
    public BaseResponse<List<RegisteredRecordResVo>> getRegisterRecord(HisMedicalsReqVo hisMedicalsReqVo, PatientEntity patientEntity) {

        String patientIdCard = patientEntity.getIdcard();
        String patientName = patientEntity.getPatientName();
        //查询根据医院查询his地址和结算mchid
        QueryWrapper<InquiryMchCodeEntity> wrapper = new QueryWrapper<>();
        InquiryMchCodeEntity inquiryMchCodeEntity = new InquiryMchCodeEntity();
        inquiryMchCodeEntity.setAppCode(hisMedicalsReqVo.getAppCode());
        inquiryMchCodeEntity.setHospitalId(hisMedicalsReqVo.getHospitalId());
        log.info("inquiryMchCodeEntity:{}", JSON.toJSONString(inquiryMchCodeEntity));
        // With MyBatis-Plus, setting an entity on the wrapper turns its non-null fields, here
        // appCode and hospitalId, into equality conditions. selectOne expects at most one matching
        // row.
        wrapper.setEntity(inquiryMchCodeEntity);
        InquiryMchCodeEntity entity = inquiryMchCodeMapper.selectOne(wrapper);
        // A missing configuration row is reported as an error, unlike a row with an empty HIS
        // address, which gives null below.
        if (null == entity) {
            log.info("请在数据库中配置改医院相关的mchCode和hisUrl");
            return BaseResponse.error("请在数据库中配置改医院相关的mchCode和hisUrl");
        }
        log.info("entity:{}", JSON.toJSONString(entity));
        //校验his的接口地址是否为空
        if (StringUtils.isEmpty(entity.getHisUrl())) {
            log.info("查询的复诊调用his的地址为空，检查数据库确认该医院是否对接his");
            // No HIS address is treated like having no records: null is returned rather than an
            // error, so callers must handle null.
            return null;
        }
        //获取his的接口地址
        String hisUrl = entity.getHisUrl();
        //查询his需要的科室名称
        QueryPersonnelInfoReq queryPersonnelInfoReq = new QueryPersonnelInfoReq();
        queryPersonnelInfoReq.setDoctorId(hisMedicalsReqVo.getDoctorId());
        // The department name, department id and doctor id sent to HIS all come from this lookup,
        // not from the request.
        BaseResponse<PersonnelInfo> personnelInfoResponse = doctorClient.queryPersonnelInfo(queryPersonnelInfoReq);
        if (personnelInfoResponse.isSuccess() && null != personnelInfoResponse.getData()) {
            //科室名称
            String deptName = personnelInfoResponse.getData().getDeptName();
            // deptId must be present in the returned data; it is passed to HIS as a string.
            String deptId = personnelInfoResponse.getData().getDeptId().toString();
            String doctorId = personnelInfoResponse.getData().getDoctorId();
            log.info("deptName:{},deptId:{},doctorId:{}", deptName, deptId, doctorId);
            //查询复诊记录
            List<RegisteredRecordResVo> registeredRecordList = hisTemplateService.getRegisteredRecord(patientIdCard, patientName, deptName, hisUrl, deptId, doctorId, patientEntity.getCardNo(), hisMedicalsReqVo.getAppCode());
            log.info("registeredRecordList：{}", JSON.toJSONString(registeredRecordList));
            // A null or empty list returns null, the same result as a hospital without an HIS
            // address.
            if (CollectionUtils.isEmpty(registeredRecordList)) {
                return null;
            }
            // 根据regToDate字段排序（最新时间放最前面）
            registeredRecordList.sort(Comparator.comparing(RegisteredRecordResVo::getRegToDate).reversed());

            return BaseResponse.success(registeredRecordList);
        } else {
            // Reached when the doctor lookup is not successful or returns no data; no HIS call is
            // made.
            return BaseResponse.error("查询个人信息医生出错");
        }
    }
}
