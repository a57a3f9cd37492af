package com.tormeria.onlineoutpatient.core.config.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * doctorApp接口标签 用于标记不同应用的端口
 */
//标识接口为医生端
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface DoctorAppTag {

}
