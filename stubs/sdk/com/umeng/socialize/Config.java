// Stand-in for the Umeng social share SDK (com.umeng.socialize.Config): only the debug switch.
package com.umeng.socialize;

public class Config {
    public static boolean DEBUG = false;
}
