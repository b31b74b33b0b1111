package com.torberia.bus.commen.v3;

/**
 * 接口请求用的 token
 */
public class RequestFactory {
    private static final String API_TOKEN = "YOUR_API_TOKEN";

    /**
     * @param module 请求的模块，可为 null
     * @param sno    学号，可为 null
     * @param pwd    密码，可为 null
     * @return 接口 token
     */
    public static String create(String module, String sno, String pwd) {
        return API_TOKEN;
    }
}
