/*
 * Fetches a push configuration with a GET request that sends appCode and configKey as query
 * parameters. It returns the data field of the JSON reply as text, or null when the reply parses
 * to null.
 */
package com.tormeria.onlineoutpatient.core.utils;

import cn.hutool.http.HttpUtil;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 推送配置查询工具
 */
public final class UserRestTemplateUtil {

    private UserRestTemplateUtil() {
    }

    /**
     * 按 appCode 和配置 key 查询推送配置，返回配置内容（JSON 文本）
     */
    public static String getConfigurationDetail(String appCode, String configKey, String url) {
        Map<String, Object> params = new HashMap<>();
        params.put("appCode", appCode);
        params.put("configKey", configKey);
        JSONObject response = JSONObject.parseObject(HttpUtil.get(url, params));
        return response == null ? null : response.getString("data");
    }
}
