/*
 * Asks the IM forwarding service for the SDK account and room of one side of a consultation
 * session. It posts the shared business code, the admission id as appointment id, the app code and
 * the doctor id. A successful response with data returns that data. A failed call, an unparsable
 * reply, an unsuccessful response or empty data all end in a new empty response object, so callers
 * never receive null.
 */
package com.tormeria.onlineoutpatient.core.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.imforward.client.vo.IMQueryTargetSdkAccountRspVO;
import com.tormeria.onlineoutpatient.core.service.ImAccountService;
import com.tormeria.onlineoutpatient.core.utils.HttpKit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * IM 账号查询：向 IM 转发服务查询问诊会话中某端用户的 SDK 账号和房间号
 */
@Service
public class ImAccountServiceImpl implements ImAccountService {

    private static final Logger log = LoggerFactory.getLogger(ImAccountServiceImpl.class);

    @Value("${outside.im-url:}")
    private String imUrl;

    @Override
    public IMQueryTargetSdkAccountRspVO queryImAccount(String admId, String appCode, String doctorId) {
        JSONObject body = new JSONObject();
        // Reuses the messaging business code so the lookup addresses the same sessions
        // IMInformServiceImpl sends to.
        body.put("businessCode", IMInformServiceImpl.BUSINESS_CODE);
        body.put("appointmentId", admId);
        body.put("appCode", appCode);
        body.put("doctorId", doctorId);
        try {
            String result = HttpKit.jsonPost(imUrl + "/im/account/queryTargetSdkAccount", body.toJSONString());
            log.info("查询IM账号 {} 结果：{}", body.toJSONString(), result);
            // The TypeReference keeps the generic type, so data parses into
            // IMQueryTargetSdkAccountRspVO rather than a plain JSON object.
            BaseResponse<IMQueryTargetSdkAccountRspVO> response = JSON.parseObject(result,
                    new TypeReference<BaseResponse<IMQueryTargetSdkAccountRspVO>>() { });
            // Success flag and data must both be present; otherwise execution falls through to the
            // empty result below.
            if (response != null && response.isSuccess() && response.getData() != null) {
                return response.getData();
            }
        } catch (Exception e) {
            log.error("查询IM账号失败：{}", body.toJSONString(), e);
        }
        // 查询失败时返回空账号，调用方按无账号处理
        return new IMQueryTargetSdkAccountRspVO();
    }
}
