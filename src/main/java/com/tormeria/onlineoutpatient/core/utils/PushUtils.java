/*
 * Fetches push configuration through UserRestTemplateUtil and sends push messages to endpoints
 * whose URLs all come from the injected ProjProperties. getPushConfig reads the configuration text
 * for an app code and push type, then shapes it by type. For youmengPush the text is a JSON array
 * filtered by user and device type, for sms it is a JSON object whose signCode field is itself
 * JSON, and otherwise it is a plain JSON object. The four push methods share one pattern:
 * serialize the request with fastjson, post it through HttpKit.jsonPost, parse the reply into a
 * BaseResponse, and return null if any step throws.
 */
package com.tormeria.onlineoutpatient.core.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.onlineoutpatient.core.common.properties.ProjProperties;
import com.tormeria.onlineoutpatient.core.vo.PushConfigSignCodeDetailVO;
import com.tormeria.onlineoutpatient.core.vo.PushConfigurationDetailVO;
import com.tormeria.onlineoutpatient.core.vo.UmPushMsgAndroidReqVO;
import com.tormeria.onlineoutpatient.core.vo.UmPushMsgIOSReqVo;
import com.tormeria.push.pojo.miniapp.MiniappTmpMsgReqVO;
import com.tormeria.push.pojo.wechat.PushSubscribeMessageReqVO;

import java.util.List;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

@Service
@Slf4j
public class PushUtils {

    @Autowired
    private ProjProperties projProperties;

    /**
     * 获取推送配置信息
     */
    public PushConfigurationDetailVO getPushConfig(String appCode, String pushType, String userType, String channelType){
        // For youmengPush this object is returned as is when no entry matches, so the caller gets
        // an object with every field unset rather than null.
        PushConfigurationDetailVO configurationDetailVO = new PushConfigurationDetailVO();
        //匹配具体地址
        String pushConfigUrl = projProperties.getPushConfigUrl();
        //通过配置key 获取配置内容
        String configuration = UserRestTemplateUtil.getConfigurationDetail(appCode, pushType,pushConfigUrl);
        log.info("configuration :{}", JSON.toJSONString(configuration));
        //判断友盟推送，进行处理，返回
        if(pushType.equals("youmengPush")){
            //json转list
            List<PushConfigurationDetailVO> configurationDetailVos = JSONObject.parseArray(configuration, PushConfigurationDetailVO.class);
            log.info(" json转list ==configurationDetailVos :{}", JSON.toJSONString(configurationDetailVos));
            // Every matching entry is copied over the same target, so when several entries share
            // the user type and device type the last one in the array wins; copyProperties also
            // copies its null fields.
            for(PushConfigurationDetailVO configurationDetailVoParam : configurationDetailVos){
                //用户类型匹配，渠道类型匹配
                if(configurationDetailVoParam.getUserType().equals(userType) && configurationDetailVoParam.getDeviceType().equals(channelType)){
                    //将配置信息赋值到最终的配置返回里，
                    BeanUtils.copyProperties(configurationDetailVoParam, configurationDetailVO);
                }
            }
            return configurationDetailVO;
        }

        //json转obj
        PushConfigurationDetailVO pushConfigurationDetailVO =  JSONObject.parseObject(configuration, PushConfigurationDetailVO.class) ;
        log.info(" json转obj ==pushConfigurationDetailVO :{}",JSON.toJSONString(pushConfigurationDetailVO));
        //判断短信，返回配置信息实体
        if(pushType.equals("sms")){
            //json转obj
            PushConfigSignCodeDetailVO pushConfigSignCodeDetailVO = JSONObject.parseObject(pushConfigurationDetailVO.getSignCode(), PushConfigSignCodeDetailVO.class) ;
            log.info(" json转obj ==pushConfigSignCodeDetailVO :{}",JSON.toJSONString(pushConfigSignCodeDetailVO));
            pushConfigurationDetailVO.setDoctorCode(pushConfigSignCodeDetailVO.getDoctorCode());
            pushConfigurationDetailVO.setPatientCode(pushConfigSignCodeDetailVO.getPatientCode());
        }
        return pushConfigurationDetailVO;
    }

    /**
     * 小程序订阅推送
     *
     * @param pushSubscribeMessageReqVO
     * @return
     */
    public BaseResponse<String> pushSubscribeMessage(PushSubscribeMessageReqVO pushSubscribeMessageReqVO){
        log.info("小程序订阅推送请求: " + JSON.toJSONString(pushSubscribeMessageReqVO));
        try {
            String body = HttpKit.jsonPost(projProperties.getWechatpushUrl(), JSON.toJSONString(pushSubscribeMessageReqVO));
            // The raw BaseResponse.class target means the type of the data field is not checked
            // against String at runtime.
            BaseResponse<String> baseResponse = JSONObject.toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
            log.info("小程序订阅推送返回值baseResponse: " + baseResponse.toString());
            return baseResponse;

        }catch (Exception e){
            // Any failure in posting, parsing or logging the reply ends here; only the exception
            // message is logged and the caller receives null, so it must check for null before
            // reading the response.
            log.error("小程序订阅推送失败" + e.getMessage());
            return null;
        }
    }

    /**
     * 友盟安卓推送
     *
     * @param umPushMsgAndroidReqVO
     * @return
     */
    public BaseResponse<String> pushAndroidMessage(UmPushMsgAndroidReqVO umPushMsgAndroidReqVO){
        log.info("友盟安卓推送请求: " + JSON.toJSONString(umPushMsgAndroidReqVO));
        try {
            // Same flow as pushSubscribeMessage, posting to the Android push URL instead.
            String body = HttpKit.jsonPost(projProperties.getAndroidPushurl(), JSON.toJSONString(umPushMsgAndroidReqVO));
            BaseResponse<String> baseResponse = JSONObject.toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
            log.info("友盟安卓推送返回值baseResponse: " + baseResponse.toString());
            return baseResponse;

        }catch (Exception e){
            log.error("友盟安卓推送推送失败" + e.getMessage());
            return null;
        }
    }


    /**
     * 友盟IOS推送
     *
     * @param umPushMsgIOSReqVo
     * @return
     */
    public BaseResponse<String> pushIOSMessage(UmPushMsgIOSReqVo umPushMsgIOSReqVo){
        log.info("友盟IOS推送请求: " + JSON.toJSONString(umPushMsgIOSReqVo));
        try {
            // Same flow again, posting to the iOS push URL.
            String body = HttpKit.jsonPost(projProperties.getIosPushurl(), JSON.toJSONString(umPushMsgIOSReqVo));
            BaseResponse<String> baseResponse = JSONObject.toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
            log.info("友盟ios推送返回值baseResponse: " + baseResponse.toString());
            return baseResponse;

        }catch (Exception e){
            log.error("友盟ios推送推送失败" + e.getMessage());
            return null;
        }
    }

    /**
     * 支付宝小程序消息推送
     *
     * @param miniappTmpMsgReqVO
     * @return
     */
    public BaseResponse<String> pushAlipaySubscribeMessage(MiniappTmpMsgReqVO miniappTmpMsgReqVO){
        // For a plain request object ObjectUtils.isEmpty is true only when it is null; that case
        // returns an empty BaseResponse without posting, which callers can tell apart from the
        // null returned on failure.
        if (ObjectUtils.isEmpty(miniappTmpMsgReqVO)){
            log.info("支付宝小程序订阅推送请求参数空，停止推送: " + JSON.toJSONString(miniappTmpMsgReqVO));
            return new BaseResponse<>();
        }
        log.info("支付宝小程序订阅推送请求: " + JSON.toJSONString(miniappTmpMsgReqVO));
        try {
            String body = HttpKit.jsonPost(projProperties.getAlipayPushUrl(), JSON.toJSONString(miniappTmpMsgReqVO));
            BaseResponse<String> baseResponse = JSONObject.toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
            log.info("支付宝小程序订阅推送返回值baseResponse: " + baseResponse.toString());
            return baseResponse;

        }catch (Exception e){
            log.error("支付宝小程序订阅推送失败" + e.getMessage());
            return null;
        }
    }

}
