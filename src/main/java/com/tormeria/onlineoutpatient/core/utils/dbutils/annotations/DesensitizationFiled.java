package com.tormeria.onlineoutpatient.core.utils.dbutils.annotations;

import com.tormeria.onlineoutpatient.core.utils.dbutils.enums.DesensitionType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 脱敏加密，用户POJO字段设置加密
 * <p>
 * 以便查询时，存储的明文加密成密文在控制器输出
 * 并判定属于那种去敏方式
 * type分为  地址，名字，身份证，手机号，自定义
 * 将此注解加载POJO属性上
 *
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface DesensitizationFiled {

    /**
     * 脱敏类型
     */
    DesensitionType type();

    /**
     * prefixNoMaskLen
     * type = Address
     * type = Name
     * type=Phone
     * type=IDNo
     * *markLen;
     */
    String[] attach() default "";

}
