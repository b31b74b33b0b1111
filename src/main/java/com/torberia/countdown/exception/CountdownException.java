package com.torberia.countdown.exception;

/**
 * 网络请求或数据解析失败时抛出，message 为可直接提示给用户的文字。
 */
public class CountdownException extends Exception {

    public CountdownException(String message) {
        super(message);
    }
}
