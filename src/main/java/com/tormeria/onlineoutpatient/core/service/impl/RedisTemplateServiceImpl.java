/*
 * Implements a Redis lock with set-if-absent and an expiry: a key is claimed only when absent, and
 * Redis drops it after the given seconds so a holder that never releases cannot block forever.
 */
package com.tormeria.onlineoutpatient.core.service.impl;

import com.tormeria.onlineoutpatient.core.service.RedisTemplateService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

import java.util.concurrent.TimeUnit;

/** 基于 SETNX + 过期时间的 Redis 锁 */
@Service
public class RedisTemplateServiceImpl implements RedisTemplateService {

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    @Override
    public Boolean addLock(String key, String value, Long expireSeconds) {
        // setIfAbsent may return null, which Boolean.TRUE.equals turns into false; expireSeconds
        // is unboxed to long, so it must not be null.
        return Boolean.TRUE.equals(stringRedisTemplate.opsForValue().setIfAbsent(key, value, expireSeconds, TimeUnit.SECONDS));
    }

    @Override
    public Boolean addLockNew(String key, String value, Long expireSeconds) {
        // Inverts addLock: true means the key already existed and this call did not take the lock,
        // false means it did.
        return !addLock(key, value, expireSeconds);
    }
}
