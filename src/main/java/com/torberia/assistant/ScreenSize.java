/*
 * Static holders for screen metrics, assigned elsewhere, and the server base address as a
 * constant.
 */
package com.torberia.assistant;

public class ScreenSize {

	public static int SCREENHEIGHT;
	public static int SCREENWIDTH;
	public static float SCREENDENSITY;
	public static int SCREENDENSITYDPI;
	// 服务器地址和端口
	public static final String SERVERURL = "http://api.example:9250";

}
