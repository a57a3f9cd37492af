/*
 * Ad hoc endpoints at the root path that call other components directly. One runs a HIS insurance
 * registration built from a stored order and a card lookup. Others echo a value, insert and read
 * PatientAdmission records, query organization details, and do a Redis write-then-read round trip.
 * The last two trigger the AliPushTask heartbeat and read three Alipay push switches from
 * ProjProperties. No state is shared beyond the injected beans.
 */
package com.tormeria.onlineoutpatient.core.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.doctoruser.api.pojo.dto.organization.QueryOrganDetailDTO;
import com.doctoruser.api.pojo.vo.basedata.organization.QueryOrganDetailVO;
import com.tormeria.card.common.CardServiceApi;
import com.tormeria.card.common.vo.CardDetailsInfoReqVO;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.onlineoutpatient.common.vo.pay.ResponseNotifyRestVo;
import com.tormeria.onlineoutpatient.core.common.properties.ProjProperties;
import com.tormeria.onlineoutpatient.core.dao.AdmissionMapper;
import com.tormeria.onlineoutpatient.core.dao.OrderMapper;
import com.tormeria.onlineoutpatient.core.model.OrderEntity;
import com.tormeria.onlineoutpatient.core.model.PatientAdmission;
import com.tormeria.onlineoutpatient.core.receiver.DoctorInformationStateService;
import com.tormeria.onlineoutpatient.core.sender.AliMedicalInformationSender;
import com.tormeria.onlineoutpatient.core.service.PatientAdmissionService;
import com.tormeria.onlineoutpatient.core.service.client.OrganDetailClient;
import com.tormeria.onlineoutpatient.core.service.manager.impl.GnHisManagerServiceImpl;
import com.tormeria.onlineoutpatient.core.task.AliPushTask;
import com.tormeria.onlineoutpatient.core.utils.RedisUtil;
import com.tormeria.onlineoutpatient.core.vo.DoctorMessageEventsVo;
import com.tormeria.onlineoutpatient.core.vo.yibao.MedicalPaymentRequest;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description: 测试接口
 */
@Api(tags = "测试接口")
@RestController
public class TestController {

    private static final Logger log = LoggerFactory.getLogger(TestController.class);
    @Autowired
    private AdmissionMapper admissionMapper;

    @Autowired
    private PatientAdmissionService patientAdmissionService;

    @Autowired
    private GnHisManagerServiceImpl gnHisManagerService;

    @Autowired
    private OrderMapper orderMapper;

    @Autowired
    private CardServiceApi cardServiceApi;

    @Autowired
    private OrganDetailClient organDetailClient;
    @Autowired
    private RedisUtil redisUtil;
    @Autowired
    private AliPushTask aliPushTask;

    @Autowired
    private DoctorInformationStateService doctorInformationStateService;


    /**
     * Needs the id of an existing order. A missing order, or a card lookup with no response or no
     * data, ends in an error envelope reading "fail" before any HIS call is made.
     */
    @GetMapping(value = "/test")
    @ApiOperation(value = "测试接口")
    public BaseResponse test(@RequestParam("id")String id){

        OrderEntity orderEntity = orderMapper.selectById(id);
        if (null == orderEntity) {
            return BaseResponse.error("fail");
        }

        CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
        // The patient's ID card number from the order is the key for the HIS card lookup.
        cardDetailsInfoReqVO.setCardNo(orderEntity.getIdCard());
        BaseResponse<CardDetailsInfoRespVO> cardResponse = cardServiceApi.getHisCardDetails(cardDetailsInfoReqVO);
        // This is logged before the null check, so the raw response is recorded even when the
        // lookup fails.
        log.info("查询患者hisId============>>>>>:{}", JSONObject.toJSONString(cardResponse));
        if (null == cardResponse||null == cardResponse.getData()) {
            log.warn("HIS复诊挂号查询患者信息异常");
            return BaseResponse.error("fail");
        }
        // Builds a notification with the fixed trade number "123" and the current time. It is
        // passed to testYb along with the order, the card response and the literal "YB".
        ResponseNotifyRestVo dto =new ResponseNotifyRestVo();
        dto.setOutTradeNo("123");
        dto.setPayTime(new Date());
        gnHisManagerService.testYb(orderEntity,cardResponse,dto,"YB");
        // The reply is the literal "admission" whatever testYb did, so success only means no
        // exception escaped.
        return BaseResponse.success("admission");
    }



    @GetMapping(value = "/test1")
    public BaseResponse test1(@RequestParam("value") String value){
        return BaseResponse.success(value);
    }


    @ApiOperation(value = "测试接口")
    @RequestMapping(value ="/test2",method = RequestMethod.POST)
    public BaseResponse test2(@RequestBody PatientAdmission patientAdmission){
        // The insert result is not inspected; an empty success envelope follows once insert
        // returns without throwing.
        patientAdmissionService.insert(patientAdmission);
        return BaseResponse.success();
    }


    @ApiOperation(value = "测试接口")
    @RequestMapping(value ="/test4",method = RequestMethod.GET)
    public BaseResponse<PatientAdmission> test3(@RequestParam("id") Long id){
        return BaseResponse.success(patientAdmissionService.getByid(id));
    }

    @ApiOperation(value = "测试接口")
    @RequestMapping(value ="/test5",method = RequestMethod.GET)
    public BaseResponse<String> test5(@RequestParam("id") Long id){
        return BaseResponse.success(patientAdmissionService.queryRemark(id));
    }

    @ApiOperation(value = "测试接口")
    @RequestMapping(value ="/test6",method = RequestMethod.GET)
    public BaseResponse<PatientAdmission> test6(@RequestParam("id") Long id){
        return BaseResponse.success(patientAdmissionService.queryById(id));
    }



    /**
     * Looks up the organization with this id and reports its isPublic value as text.
     */
    @RequestMapping(value ="/test7",method = RequestMethod.GET)
    public BaseResponse<String> test7(@RequestParam("id") Integer id){
        QueryOrganDetailDTO queryOrganDetailDTO = new QueryOrganDetailDTO();
        queryOrganDetailDTO.setOrganId(id);
        BaseResponse<QueryOrganDetailVO> queryOrganDetailVOBaseResponse = organDetailClient.queryOrganDetail(queryOrganDetailDTO);
        log.info("result{}", JSON.toJSONString(queryOrganDetailVOBaseResponse));
        // The checks short-circuit left to right, so getData and getIsPublic are only called on
        // non-null values; any null gives "fail".
        if (null == queryOrganDetailVOBaseResponse || null == queryOrganDetailVOBaseResponse.getData() || null == queryOrganDetailVOBaseResponse.getData().getIsPublic()) {
            return BaseResponse.error("fail");
        }
        return BaseResponse.success(queryOrganDetailVOBaseResponse.getData().getIsPublic().toString());
    }

    @ApiOperation(value = "测试接口8")
    @RequestMapping(value ="/test8",method = RequestMethod.GET)
    public MedicalPaymentRequest test8(@RequestParam("userId") String userId){
        // Always overwrites key "yb_123" with a request whose department name is the only field
        // set here, then reads key "yb_" plus userId. With userId "123" the read returns the
        // object just written; any other id returns whatever that key already holds.
        MedicalPaymentRequest medicalPaymentRequest =new MedicalPaymentRequest();
        medicalPaymentRequest.setDeptName("心血管1");
        redisUtil.set("yb_123",JSONObject.toJSONString(medicalPaymentRequest));
        String cached = redisUtil.get("yb_" + userId);
        return JSONObject.parseObject(cached, MedicalPaymentRequest.class);
    }



    @ApiOperation(value = "测试接口101")
    @RequestMapping(value ="/test101",method = RequestMethod.GET)
    public void heartbeat(){
        // Runs the heartbeat on request; with a void return the client gets an empty response
        // body.
        aliPushTask.heartbeat();
    }

    @ApiOperation(value = "测试接口105")
    @RequestMapping(value ="/test105",method = RequestMethod.GET)
    public void heartbeat105(@RequestBody DoctorMessageEventsVo doctorMessageEventsVo){
        // Each switch is checked for null before negation, because unboxing a null Boolean would
        // throw. A null or false switch only adds a log line and does not stop the method, so all
        // three switches are read and the final line is logged on every call.
        Boolean alipayDoctorStart = projProperties.getAlipayDoctorStart();
        if (alipayDoctorStart==null || !alipayDoctorStart){
            log.info("医生信息同步-推送状态关闭或空，停止执行：{}", alipayDoctorStart);
        }
        Boolean alipayDoctorStartStart = projProperties.getAlipayDoctorStartStart();
        if (alipayDoctorStartStart==null || !alipayDoctorStartStart){
            log.info("医生状态信息同步-推送状态关闭或空，停止执行：{}", alipayDoctorStartStart);
        }
        Boolean alipayOrderStart = projProperties.getAlipayOrderStart();
        if (alipayOrderStart==null || !alipayOrderStart){
            log.info("同步订单信息-推送状态关闭或空，停止执行：{}", alipayOrderStart);
        }
        log.info("完成");
    }
    @Autowired
    AliMedicalInformationSender aliMedicalInformationSender;
    /**
     * Supplies the three switches read by heartbeat105. Because this is field injection, placing
     * it at the end of the class does not change when it is set.
     */
    @Autowired
    private ProjProperties projProperties;
}
