/*
 * Processes payment-success notifications along two paths. callbackWhilePaySuccess gates on the
 * result codes and loads the order by outTradeNo. It then picks an organ-specific
 * CallbackWhilePaySuccess from the factory and runs inquireOrder, updateOrderRecord and
 * medicarePayment in that order, each result feeding the next. After those steps it applies the
 * GNYFY HIS registration and sends the order information. WXMedicalCallbackWhilePaySuccess parses
 * a WeChat medical XML notification, finds the order by x_id and updates its record. It answers
 * through returnStr with signed XML.
 */
package com.tormeria.onlineoutpatient.core.business.callbackwhilepaysuccess;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.onlineoutpatient.common.vo.pay.ResponseNotifyRestVo;
import com.tormeria.onlineoutpatient.core.business.callbackwhilepaysuccess.core.UpdateOrderRecordService;
import com.tormeria.onlineoutpatient.core.business.callbackwhilepaysuccess.service.CallbackWhilePaySuccess;
import com.tormeria.onlineoutpatient.core.common.enums.PayChannelEnum;
import com.tormeria.onlineoutpatient.core.common.enums.ServiceTypeEnum;
import com.tormeria.onlineoutpatient.core.dao.OrderMapper;
import com.tormeria.onlineoutpatient.core.model.AdmissionEntity;
import com.tormeria.onlineoutpatient.core.model.OrderEntity;
import com.tormeria.onlineoutpatient.core.sender.AliMedicalInformationSender;
import com.tormeria.onlineoutpatient.core.service.impl.BaseInquiryOrderServiceImpl;
import com.tormeria.onlineoutpatient.core.service.manager.GnHisManagerService;
import com.tormeria.onlineoutpatient.core.utils.DateUtils;
import com.tormeria.onlineoutpatient.core.utils.XmlUtil;
import com.tormeria.onlineoutpatient.core.utils.wx.NotifyRequest;
import com.tormeria.onlineoutpatient.core.utils.wx.WXPayUtil;
import com.tormeria.onlineoutpatient.core.vo.DoctorMessageEventsVo;
import com.tormeria.onlineoutpatient.core.vo.yibao.TencentNotifyResponse;

import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CallbackWhilePaySuccessManage {

    private static final Logger log = LoggerFactory.getLogger(CallbackWhilePaySuccessManage.class);


    @Autowired
    private CallbackWhilePaySuccessFactory callbackWhilePaySuccessFactory;
    @Autowired
    private BaseInquiryOrderServiceImpl baseInquiryOrderService;
    @Autowired
    private AliMedicalInformationSender aliMedicalInformationSender;

    @Autowired
    private UpdateOrderRecordService updateOrderRecordService;

    @Autowired
    private OrderMapper orderMapper;

    @Autowired
    private GnHisManagerService gnHisManagerService;



    public BaseResponse<String> callbackWhilePaySuccess(ResponseNotifyRestVo dto){
        // Passes when both codes are SUCCESS, or whenever returnMsg is TRADE_FINISHED. So
        // returnCode FAIL with returnMsg TRADE_FINISHED proceeds, while returnCode SUCCESS with
        // resultCode FAIL and any other message is rejected.
        if ((!"SUCCESS".equals(dto.getReturnCode()) || !"SUCCESS".equals(dto.getResultCode())) && !"TRADE_FINISHED".equals(dto.getReturnMsg())) {
            return BaseResponse.error("支付回调失败");
        }
        QueryWrapper<OrderEntity> queryWrapper = new QueryWrapper<>();
        OrderEntity wrapperEntity = new OrderEntity();
        wrapperEntity.setOrderSeq(dto.getOutTradeNo());
        queryWrapper.setEntity(wrapperEntity);
        OrderEntity order = baseInquiryOrderService.getOne(queryWrapper);
        if(null == order){return BaseResponse.error("fail");}
        log.info("order:{}",JSON.toJSONString(order));
        // The handler implementation is chosen by the order's organId, so organs can differ in how
        // the three steps below behave.
        CallbackWhilePaySuccess callbackWhilePaySuccess = callbackWhilePaySuccessFactory.get(order.getOrganId());
        //1、查询录入的订单
        BaseResponse<OrderEntity> inquireResponse = callbackWhilePaySuccess.inquireOrder(dto);
        log.info("response1:{}", JSON.toJSONString(inquireResponse));
        // From here the handler's returned entity, not the order loaded above, is passed on. An
        // empty xId there ends processing.
        OrderEntity orderEntity = inquireResponse.getData();
        if (StringUtils.isEmpty(orderEntity.getXId())) {
            return BaseResponse.error("fail");
        }
        //2、更新就诊记录表处理的数据
        BaseResponse<AdmissionEntity> updateResponse = callbackWhilePaySuccess.updateOrderRecord(dto, orderEntity);
        log.info("response2:{}", JSON.toJSONString(updateResponse));
        AdmissionEntity admissionEntity = updateResponse.getData();
        if (admissionEntity==null) {
            return BaseResponse.error("fail");
        }
        //3、处理医保的过程记录
        BaseResponse<String> medicareResponse = callbackWhilePaySuccess.medicarePayment(dto, orderEntity, admissionEntity);
        log.info("response3:{}", JSON.toJSONString(medicareResponse));
        //判断医保非空和正常
        if (medicareResponse!=null && "fail".equals(medicareResponse.getData())) {
            return BaseResponse.error("fail");
        }

        //所有公共方法执行完后，针对各类用户的支付回调,做针对性的处理
        if (Objects.equals(order.getAppCode(), "GNYFY")){
            //GNYFY 针对服务类型 3 的订单支付回调后，挂号到 HIS 并回写就诊号
            if (Objects.equals(order.getServType(), ServiceTypeEnum.NOS.getValue())){
                // The channel is always WECHAT here. On success the response data is the clinic
                // code written back below.
                BaseResponse<String> followUpRegistrationAndReturn = gnHisManagerService.gnRegistrationToHis(orderEntity, dto, PayChannelEnum.WECHAT.getPayChannel());
                if (!followUpRegistrationAndReturn.isSuccess()) {
                    return BaseResponse.error("fail");
                }
                // Only the id and clinicCode are set, so updateById touches just this order's
                // clinic code.
                OrderEntity hisOrder = new OrderEntity();
                hisOrder.setXId(orderEntity.getXId());
                hisOrder.setClinicCode(followUpRegistrationAndReturn.getData());
                baseInquiryOrderService.updateById(hisOrder);
            }
        }



        // Runs for every notification that got this far, whatever its appCode.
        aliMedicalInformationSender.sendOrderInformationData(new DoctorMessageEventsVo(orderEntity.getXId(), orderEntity.getAppCode()));
        return BaseResponse.success("success");
    }

    public String WXMedicalCallbackWhilePaySuccess(String tencentNotify) {
        try {
            log.info("======>>进入了支付回调,回调的信息是:{}", JSONObject.toJSONString(tencentNotify));
            TencentNotifyResponse tencentNotifyResponse = XmlUtil.convertToJavaBean(tencentNotify, TencentNotifyResponse.class);
            ResponseNotifyRestVo responseNotifyRestVo = new ResponseNotifyRestVo();
            // med_trans_id fills both tradeNo and dealTradeNo. time_end must match the
            // fourteen-digit yyyyMMddHHmmss pattern, or a ParseException is thrown.
            responseNotifyRestVo.setTradeNo(tencentNotifyResponse.getMed_trans_id());
            responseNotifyRestVo.setPayTime(DateUtils.parseDate(tencentNotifyResponse.getTime_end(), "yyyyMMddHHmmss"));
            responseNotifyRestVo.setDealTradeNo(tencentNotifyResponse.getMed_trans_id());
            responseNotifyRestVo.setPayChannel(PayChannelEnum.WECHAT.getPayChannel());
            Map<String, Object> map = new HashMap<>();
            // hosp_out_trade_no is matched against the x_id column, unlike the other path, which
            // matches orderSeq. If several rows match, only the first is used.
            map.put("x_id", tencentNotifyResponse.getHosp_out_trade_no());
            List<OrderEntity> orders = orderMapper.selectByMap(map);
            if (orders.isEmpty()) {
                return returnStr("FAIL");
            }
            OrderEntity orderEntity = orders.get(0);
            BaseResponse<AdmissionEntity> admissionEntityBaseResponse = updateOrderRecordService.updateOrderRecord(responseNotifyRestVo,orderEntity);
            // A response code of "1" is the only one treated as success.
            if ("1".equals(admissionEntityBaseResponse.getCode())) {
                return returnStr("SUCCESS");
            }
            return returnStr("FAIL");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return returnStr("SUCCESS");
    }


    /**
     * Sets the given status as both return_code and result_code and takes a nonce from the current
     * date string. It signs the resulting map with PAYKEY, adds the sign, and serializes the map
     * to XML. Any exception on the way yields an empty string instead of XML.
     */
    private  String returnStr(String status){
        try {
            String PAYKEY = "YOUR_WECHAT_PAY_KEY";
            NotifyRequest notifyRequest = new NotifyRequest();
            notifyRequest.setNonce_str(DateUtils.getCurrentDateSimpleToString());
            notifyRequest.setResult_code(status);
            notifyRequest.setReturn_code(status);
            Map<String, String> objectMap  = WXPayUtil.object2Map(notifyRequest);
            String sign = WXPayUtil.generateSignature(objectMap, PAYKEY);
            objectMap.put("sign",sign);
            return WXPayUtil.mapToXml(objectMap);
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

}
