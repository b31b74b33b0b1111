package com.torberia.whutwlan.bean;

import android.net.Uri;

/**
 * 自定义认证地址里的参数：电脑认证页地址中的 ip、mac、ac_id、switchip
 */
public class AuthParams {
    public String ip;
    public String mac;
    public String acId;
    public String switchIp;

    /**
     * 求助链接中的参数：mac、user_ip、nas_ip（即交换机地址）、ac_id
     */
    public AuthParams(String mac, String ip, String switchIp, String acId) {
        this.mac = mac;
        this.ip = ip;
        this.switchIp = switchIp;
        this.acId = acId;
    }

    /**
     * 从复制来的认证地址中取出参数，缺少的参数为空串
     */
    public AuthParams(String url) {
        Uri uri = Uri.parse(url.trim());
        this.ip = valueOf(uri, "ip");
        this.mac = valueOf(uri, "mac");
        this.acId = valueOf(uri, "ac_id");
        this.switchIp = valueOf(uri, "switchip");
    }

    private static String valueOf(Uri uri, String key) {
        String value = uri.getQueryParameter(key);
        return value == null ? "" : value;
    }
}
