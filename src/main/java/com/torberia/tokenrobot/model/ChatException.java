/*
 * Unchecked exception for chat failures, so throwers need not declare it; each constructor
 * forwards message and cause unchanged to RuntimeException.
 */
package com.torberia.tokenrobot.model;

public class ChatException extends RuntimeException {


    public ChatException() {
    }

    public ChatException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ChatException(String detailMessage) {
        super(detailMessage);
    }

    public ChatException(Throwable throwable) {
        super(throwable);
    }
}
