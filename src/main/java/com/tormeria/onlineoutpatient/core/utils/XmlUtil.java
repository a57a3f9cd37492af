/*
 * Maps a flat XML message onto a bean: Hutool's XmlUtil converts it to a map, then BeanUtil copies
 * the entries onto fields with matching names.
 */
package com.tormeria.onlineoutpatient.core.utils;

import cn.hutool.core.bean.BeanUtil;

/**
 * XML 工具
 */
public final class XmlUtil {

    private XmlUtil() {
    }

    /** 将 &lt;xml&gt;&lt;k&gt;v&lt;/k&gt;&lt;/xml&gt; 形式的报文按元素名填入 Bean 同名字段 */
    public static <T> T convertToJavaBean(String xml, Class<T> clazz) {
        return BeanUtil.toBean(cn.hutool.core.util.XmlUtil.xmlToMap(xml), clazz);
    }
}
