/*
 * Unchecked payment exception that carries a string error code next to the message, which callers
 * read back with getErrorCode. The message-only constructor fills in a default code; every other
 * constructor takes the code from the caller.
 */
package com.tormeria.onlineoutpatient.core.exception;

/**
 * 支付自定义异常
 */
public class PaymentException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private String errorCode;

    //默认的异常ID是-10004
    public PaymentException(String errorMsg) {
        super(errorMsg);
        errorCode = "-10004";
    }

    public PaymentException(String errorCode, String errorMsg) {
        super(errorMsg);
        this.errorCode = errorCode;
    }

    /**
     * With only a cause, RuntimeException builds the message from the cause's toString.
     */
    public PaymentException(String errorCode, Throwable error){
        super(error);
        this.errorCode = errorCode;
    }

    public PaymentException(String errorCode, String errorMsg, Throwable error) {
        super(errorMsg, error);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }


}
