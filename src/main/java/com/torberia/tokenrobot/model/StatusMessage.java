/*
 * Pairs a numeric status code with optional text. The code-only constructor leaves text null, and
 * the no-argument one leaves code at 0.
 */
package com.torberia.tokenrobot.model;

public class StatusMessage {
    private int code;
    private String text;

    public StatusMessage() {
    }

    public StatusMessage(int code, String text) {
        this.code = code;
        this.text = text;
    }

    public StatusMessage(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
