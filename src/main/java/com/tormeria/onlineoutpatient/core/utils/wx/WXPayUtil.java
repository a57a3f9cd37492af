/*
 * Prepares WeChat Pay messages. object2Map reuses SignUtil's field extraction, generateSignature
 * produces the MD5 sign for a map, and mapToXml serializes the map as one flat xml element.
 */
package com.tormeria.onlineoutpatient.core.utils.wx;

import cn.hutool.crypto.SecureUtil;
import com.tormeria.onlineoutpatient.core.utils.SignUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 微信支付报文：对象转 Map、MD5 签名、Map 转 XML
 */
public final class WXPayUtil {

    private WXPayUtil() {
    }

    /** 对象非空字段转 Map */
    public static Map<String, String> object2Map(Object object) {
        // The source map is a sorted TreeMap, so the copy keeps ascending key order, and entries
        // added later, such as sign, go to the end.
        return new LinkedHashMap<>(SignUtil.getKeyAndValue(object));
    }

    /** 键名升序拼 k=v&amp;...&amp;key=密钥，MD5 大写；sign 与空值不参与 */
    public static String generateSignature(Map<String, String> data, String key) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(data).entrySet()) {
            // Values are trimmed before use and whitespace-only values are skipped; for example, "
            // 5 " is signed as 5.
            if (!"sign".equals(entry.getKey()) && entry.getValue() != null && !entry.getValue().trim().isEmpty()) {
                sb.append(entry.getKey()).append('=').append(entry.getValue().trim()).append('&');
            }
        }
        return SecureUtil.md5(sb.append("key=").append(key).toString()).toUpperCase();
    }

    public static String mapToXml(Map<String, String> data) {
        StringBuilder sb = new StringBuilder("<xml>");
        for (Map.Entry<String, String> entry : data.entrySet()) {
            // Null values become empty elements, and keys are written as element names without
            // escaping. Values get &, < and > escaped, with & replaced first so the new entities
            // are not escaped a second time.
            String value = entry.getValue() == null ? "" : entry.getValue().trim();
            sb.append('<').append(entry.getKey()).append('>')
                    .append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                    .append("</").append(entry.getKey()).append('>');
        }
        return sb.append("</xml>").toString();
    }
}
