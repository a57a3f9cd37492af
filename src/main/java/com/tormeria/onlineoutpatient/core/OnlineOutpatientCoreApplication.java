/*
 * Boots the Spring Boot service. Beans are scanned from the core package down, MyBatis mappers
 * from core.dao and Feign clients from all of com.tormeria. @Scheduled and @Async methods are
 * switched on.
 */
package com.tormeria.onlineoutpatient.core;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * 在线门诊核心服务启动类
 */
@SpringBootApplication
@MapperScan("com.tormeria.onlineoutpatient.core.dao")
@EnableFeignClients(basePackages = "com.tormeria")
@EnableScheduling
@EnableAsync
public class OnlineOutpatientCoreApplication {

    public static void main(String[] args) {
        SpringApplication.run(OnlineOutpatientCoreApplication.class, args);
    }
}
