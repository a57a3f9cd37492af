package com.tormeria.onlineoutpatient.core.config.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * PatientApp接口标签 用于标记不同应用的端口
 */
//标识接口为患者端
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface PatientAppTag {

}
