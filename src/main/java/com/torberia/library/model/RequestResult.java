package com.torberia.library.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 续借等操作的结果：code 为 0 时 messages 是服务器返回的提示，否则 error 是错误说明
 */
public class RequestResult {
    public int code;
    public List<String> messages = new ArrayList<String>();
    public String error;
}
