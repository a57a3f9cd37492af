package com.tormeria.onlineoutpatient.core.service;

/** Redis 锁服务，过期时间单位为秒 */
public interface RedisTemplateService {

    /** 加锁成功返回 true，锁已被占用返回 false */
    Boolean addLock(String key, String value, Long expireSeconds);

    /** 锁已被占用返回 true，本次加锁成功返回 false */
    Boolean addLockNew(String key, String value, Long expireSeconds);
}
