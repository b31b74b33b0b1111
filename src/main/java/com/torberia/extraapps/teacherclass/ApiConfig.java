/*
 * Shared constants for the teacher-timetable feature: base addresses that the request helpers join
 * with a page path and a query, timeouts in milliseconds, and integer request-status codes.
 * TeacherQueryThread uses the first base address for most queries and the second for one branch.
 */
package com.torberia.extraapps.teacherclass;

/**
 * API常量
 */
public class ApiConfig {
    public static final String JWC_DUAPP_BASE_URL = "http://course-api.example/";
    public static final String DUAPP_BASE_URL = "http://app.example:8080/duapp/";
    public static final String SERVER_BASE_URL = "http://server.example:9250/";
    public static final String SERVER_BASE_URL_ALT = "http://server.example:9250/";
    public static final String SERVER_BASE_URL_ALT2 = "http://server.example:9250/";
    public static final String GOODS_LIST_URL = "http://10.0.2.2:3582/GOODS/android/list.aspx";
    public static final int TIMEOUT_MS = 10000;
    public static final int CONNECT_TIMEOUT_MS = 10000;
    // request status
    public static final int STATUS_NONE = 0;
    /**
     * Each code matches a Message.what value that TeacherQueryThread sends and that TeacherHandler
     * checks as a literal number. 0 is the value the thread sends when an exception is thrown.
     */
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_DONE = 3;
    public static final int STATUS_ERROR = -1;
    public static final int STATUS_NO_RESPONSE = -2;
    public static String SSO_LOGIN_URL = "http://sso.example/Certification/login.do";
    public static String COURSE_BASE_URL = "http://203.0.113.10/Course/";
    public static String COURSE_TIMETABLE_URL = "http://203.0.113.10/Course/grkbList.do";
}
