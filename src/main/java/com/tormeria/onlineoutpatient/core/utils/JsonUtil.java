/*
 * Serializes objects to JSON text through fastjson's default settings, behind a single static
 * helper.
 */
package com.tormeria.onlineoutpatient.core.utils;

import com.alibaba.fastjson.JSON;

/**
 * JSON 工具
 */
public final class JsonUtil {

    private JsonUtil() {
    }

    /** 对象转 JSON 字符串 */
    public static String convertObject(Object object) {
        return JSON.toJSONString(object);
    }
}
