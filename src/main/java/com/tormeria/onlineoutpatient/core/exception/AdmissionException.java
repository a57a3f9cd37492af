package com.tormeria.onlineoutpatient.core.exception;

/**
 * 就诊异常
 */
public class AdmissionException extends Exception{
    /**
     * 构造方法
     */
    public AdmissionException() {

    }

    /**
     * 构造方法
     * @param msg 异常信息
     */
    public AdmissionException(String msg) {
        super(msg);
    }
}
