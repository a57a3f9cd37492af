/*
 * Builds MD5 payment signatures from parameter maps. getKeyAndValue turns a bean's non-null
 * instance fields into a sorted string map, and join concatenates entries in ascending key order,
 * skipping sign and empty values. createSign or createSignMl then appends key=secret and
 * upper-cases the MD5 hex. checkSign recomputes the signature and compares it, ignoring case, with
 * the map's own sign entry, while getNonceStr supplies random strings for requests.
 */
package com.tormeria.onlineoutpatient.core.utils;

import cn.hutool.core.util.ReflectUtil;
import cn.hutool.crypto.SecureUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * 支付签名：参数按键名升序拼成 k1=v1&amp;k2=v2&amp;key=密钥 后取 MD5 大写，sign 与空值不参与
 */
public final class SignUtil {

    private static final String SIGN = "sign";
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private SignUtil() {
    }

    /** 对象非空字段转为 字段名-&gt;字符串值，时间取毫秒数 */
    public static Map<String, String> getKeyAndValue(Object object) {
        Map<String, String> map = new TreeMap<>();
        // Static fields, such as constants, are skipped so they never enter the signature.
        for (Field field : ReflectUtil.getFields(object.getClass())) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            Object value = ReflectUtil.getFieldValue(object, field);
            if (value != null) {
                // Dates become epoch milliseconds, so a Date at 1000 ms gives "1000"; every other
                // value goes through String.valueOf.
                map.put(field.getName(), value instanceof Date ? String.valueOf(((Date) value).getTime()) : String.valueOf(value));
            }
        }
        return map;
    }

    public static String createSign(Map<String, String> params, String key) {
        return SecureUtil.md5(join(params) + "key=" + key).toUpperCase();
    }

    public static boolean checkSign(Map<String, String> params, String key) {
        String sign = params.get(SIGN);
        // A missing sign entry fails the check. join excludes the sign entry, so it never affects
        // the recomputed value.
        return sign != null && sign.equalsIgnoreCase(createSign(params, key));
    }

    /** 保供电商验签 */
    public static String createSignMl(String signKey, Map<String, Object> params) {
        // Uses the same algorithm as createSign, but values may be of any type and are appended
        // through their string form.
        return SecureUtil.md5(join(params) + "key=" + signKey).toUpperCase();
    }

    /** 32 位随机串 */
    public static String getNonceStr() {
        StringBuilder sb = new StringBuilder(32);
        for (int i = 0; i < 32; i++) {
            // Each of the 32 characters is drawn by SecureRandom from the 62 letters and digits in
            // CHARS.
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    private static String join(Map<String, ?> params) {
        StringBuilder sb = new StringBuilder();
        // Copying into a TreeMap sorts keys by natural String order whatever the input map type.
        // For example, {b=2, a=1} joins as a=1&b=2&, and key=secret then follows the trailing &.
        for (Map.Entry<String, ?> entry : new TreeMap<>(params).entrySet()) {
            Object value = entry.getValue();
            // Whitespace-only values are kept and values are not trimmed here, unlike in
            // WXPayUtil.generateSignature.
            if (SIGN.equals(entry.getKey()) || value == null || String.valueOf(value).isEmpty()) {
                continue;
            }
            sb.append(entry.getKey()).append('=').append(value).append('&');
        }
        return sb.toString();
    }
}
