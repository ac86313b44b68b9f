// Stand-in for xUtils 2's HttpException (com.lidroid.xutils.exception), written for this project.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    private int exceptionCode;

    public HttpException(Throwable throwable) {
        super(throwable.getMessage(), throwable);
    }

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
