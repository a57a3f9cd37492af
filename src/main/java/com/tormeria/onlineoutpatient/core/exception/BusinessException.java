/*
 * Unchecked exception carrying only a message, for expected business failures rather than alarms.
 */
package com.tormeria.onlineoutpatient.core.exception;

/**
 * 业务异常（不触发日志报警）
 */
public class BusinessException extends RuntimeException {

    public BusinessException(String msg) {
        super(msg);
    }
}
