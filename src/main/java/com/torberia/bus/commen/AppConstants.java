package com.torberia.bus.commen;

/**
 * 运行期共用的常量
 */
public class AppConstants {
    /** 手机 IMEI，闪屏页在有电话权限时写入，未取得时为空串 */
    public static String imei = "";
}
