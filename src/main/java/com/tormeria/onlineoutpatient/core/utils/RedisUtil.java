/*
 * Spring bean that reads and writes plain string values in Redis through StringRedisTemplate. Only
 * the three-argument set gives a key an expiry.
 */
package com.tormeria.onlineoutpatient.core.utils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

import java.util.concurrent.TimeUnit;

/**
 * Redis 字符串读写
 */
@Component
public class RedisUtil {

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    public String get(String key) {
        // Returns null when the key does not exist.
        return stringRedisTemplate.opsForValue().get(key);
    }

    public void set(String key, String value) {
        stringRedisTemplate.opsForValue().set(key, value);
    }

    /** 写入并设置过期秒数 */
    public void set(String key, String value, long seconds) {
        // The expiry is in seconds, so 300 keeps the key for five minutes; the call overwrites any
        // existing value and its expiry.
        stringRedisTemplate.opsForValue().set(key, value, seconds, TimeUnit.SECONDS);
    }

    public Boolean del(String key) {
        return stringRedisTemplate.delete(key);
    }
}
