package com.tormeria.onlineoutpatient.core.utils.dbutils.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 解密 注解，用户POJO字段是否需要解密
 * <p>
 * 以便查询时，存储的密文还原成明文
 * 将此注解加载POJO属性上
 *
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface DecryptFiled {
}
