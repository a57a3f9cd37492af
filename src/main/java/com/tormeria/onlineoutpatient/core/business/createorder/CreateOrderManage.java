/*
 * Runs one organisation's order check and pre-settlement check under a short Redis lock that stops
 * the same order from being submitted twice at once. The lock key is built from the request, taken
 * with a two-second expiry, and deleted as soon as orderCheck ends. The CreateOrderFactory picks
 * the CreateOrder implementation by organId. A passing check then goes on to preSettlementCheck,
 * which may replace the reply.
 */
package com.tormeria.onlineoutpatient.core.business.createorder;

import com.alibaba.fastjson.JSON;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.onlineoutpatient.common.dto.ImmediateConsultationDTO;
import com.tormeria.onlineoutpatient.common.vo.ImmediateConsultationVo;
import com.tormeria.onlineoutpatient.core.business.createorder.service.CreateOrder;
import com.tormeria.onlineoutpatient.core.dao.PatientMapper;
import com.tormeria.onlineoutpatient.core.model.PatientEntity;
import com.tormeria.onlineoutpatient.core.service.RedisTemplateService;
import com.tormeria.onlineoutpatient.core.utils.RedisUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @Description 生成订单入口类
 */
@Component
public class CreateOrderManage {
    private static final Logger log = LoggerFactory.getLogger(CreateOrderManage.class);

    @Autowired
    private CreateOrderFactory createOrderFactory;

    @Autowired
    private RedisUtil redisUtil;
    @Autowired
    private RedisTemplateService redisTemplateService;

    @Autowired
    private PatientMapper patientMapper;

    /**
     * Expiry for the duplicate-submission key. If the delete in the finally block never runs, a
     * key left behind blocks repeats for at most this many seconds.
     */
    private static final Long LOCK_EXPIRE_SECONDS = 2L;

    public BaseResponse<ImmediateConsultationVo> checkProcess(ImmediateConsultationDTO immediateConsultationDTO) {
        // The key joins patient, doctor, medical record, department and service type with "_", so
        // only a repeat of the same combination is refused.
        String redisKey = immediateConsultationDTO.getPatientId()
                + "_" + immediateConsultationDTO.getDoctorId()
                + "_" + immediateConsultationDTO.getMedicalRecordId() + "_" + immediateConsultationDTO.getDeptId() + "_" + immediateConsultationDTO.getServType();
        log.info("redisKey:{}" + redisKey);
        //加入redis
        Boolean locked = redisTemplateService.addLock(redisKey,redisKey,LOCK_EXPIRE_SECONDS);
        // A false result from addLock is taken to mean the same combination is already being
        // processed.
        if(!locked){
            return BaseResponse.error("请勿重复提交订单");
        }
        log.info("加锁成功");
        CreateOrder createOrder = createOrderFactory.get(immediateConsultationDTO.getOrganId());
        log.info("createOrder{}",JSON.toJSONString(createOrder));
        //订单校验
        BaseResponse<ImmediateConsultationVo> orderCheckResponse;
        // The lock covers only orderCheck. The finally block deletes the key even when orderCheck
        // throws, so a failed check does not block a retry; preSettlementCheck runs after the key
        // is gone.
        try {
            orderCheckResponse = createOrder.orderCheck(immediateConsultationDTO);
            log.info("订单校验返回值{}",JSON.toJSONString(orderCheckResponse));
        } finally {
            //删除锁
            redisUtil.del(redisKey);
            log.info("删除锁");
        }
        // Only the code string "1" counts as a pass. For example, a reply with code "0" and msg
        // "x" becomes an error carrying "x", and a null reply becomes the fixed check-failed
        // message.
        if (null == orderCheckResponse || !orderCheckResponse.getCode().equals("1")){
            return BaseResponse.error(null == orderCheckResponse ? "订单校验失败" : orderCheckResponse.getMsg());
        }else{
            //结算返回校验
            BaseResponse<ImmediateConsultationVo> preSettlementResponse = createOrder.preSettlementCheck(immediateConsultationDTO,orderCheckResponse.getData());
            // A null pre-settlement result means nothing overrides the check reply. The patient's
            // id card, if the patient row exists, is copied into the check data as the credential
            // number before that reply is returned.
            if(null == preSettlementResponse){
                PatientEntity patientEntity = patientMapper.selectById(immediateConsultationDTO.getPatientId());
                if(patientEntity != null){
                    orderCheckResponse.getData().setPatientCredNo(patientEntity.getIdcard());
                }
                return orderCheckResponse;
            }
            return preSettlementResponse;
        }
    }
}
