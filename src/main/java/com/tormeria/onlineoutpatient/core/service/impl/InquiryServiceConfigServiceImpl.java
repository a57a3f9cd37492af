/*
 * Looks up one doctor's consultation service configuration. ServiceTypeEnum maps the request's
 * service type to a service code. The doctor, organ, code and optional department then fill an
 * entity used as a MyBatis-Plus query, where the default strategy turns non-null fields into
 * equality conditions. At most one row is fetched and copied into a ServiceConfigVo wrapped in
 * ResultData. Missing input or no matching row returns an error result instead.
 */
package com.tormeria.onlineoutpatient.core.service.impl;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.tormeria.onlineoutpatient.common.util.ResultData;
import com.tormeria.onlineoutpatient.common.vo.ServiceConfigVo;
import com.tormeria.onlineoutpatient.core.common.enums.ServiceTypeEnum;
import com.tormeria.onlineoutpatient.core.model.InquiryServiceConfigEntity;
import com.tormeria.onlineoutpatient.core.service.InquiryServiceConfigService;
import com.tormeria.onlineoutpatient.core.vo.workservice.GetDocServiceConfigReq;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/** 按医生、机构、科室与服务类型查询医生问诊服务配置 */
@Slf4j
@Service
public class InquiryServiceConfigServiceImpl implements InquiryServiceConfigService {

    @Autowired
    private BaseInquiryServiceConfigServiceImpl baseService;

    @Override
    public ResultData<ServiceConfigVo> getDoctorServiceInfo(GetDocServiceConfigReq req) {
        ResultData<ServiceConfigVo> result = new ResultData<>();
        // A service type with no blank-free code is rejected below together with a blank doctor
        // id.
        String serviceCode = ServiceTypeEnum.getCode(req.getServType());
        if (StringUtils.isBlank(req.getDoctorId()) || StringUtils.isBlank(serviceCode)) {
            return result.error("医生或服务类型不能为空");
        }
        InquiryServiceConfigEntity wrapperEntity = new InquiryServiceConfigEntity();
        wrapperEntity.setDoctorId(req.getDoctorId());
        // A null organ id adds no condition, so the lookup then spans all organs.
        wrapperEntity.setOrganId(req.getOrganId());
        wrapperEntity.setServiceCode(serviceCode);
        if (StringUtils.isNotBlank(req.getDeptId())) {
            // A non-numeric department id throws NumberFormatException from here, since nothing
            // catches it.
            wrapperEntity.setDeptId(Long.parseLong(req.getDeptId()));
        }
        QueryWrapper<InquiryServiceConfigEntity> queryWrapper = new QueryWrapper<>();
        queryWrapper.setEntity(wrapperEntity);
        // The raw "limit 1" keeps getOne from failing on several matches; which row comes back
        // then depends on database order.
        queryWrapper.last("limit 1");
        InquiryServiceConfigEntity entity = baseService.getOne(queryWrapper);
        log.info("医生服务配置查询入参:{},出参:{}", JSON.toJSONString(wrapperEntity), JSON.toJSONString(entity));
        if (entity == null) {
            return result.error("未查询到医生服务配置");
        }
        ServiceConfigVo vo = new ServiceConfigVo();
        // Only properties with matching names and compatible types are copied into the view
        // object.
        BeanUtils.copyProperties(entity, vo);
        return result.success(vo);
    }
}
