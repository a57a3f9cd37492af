package com.tormeria.onlineoutpatient.core.utils.dbutils.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 加密，用户POJO字段是否需要加密 aes方式
 * <p>
 * 以便存入库是加密状态
 * 将此注解加载POJO属性上
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface EncryptFiled {
}
