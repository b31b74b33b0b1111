/*
 * Holds the shared numeric status codes, timing values, server URLs and size limits for the
 * network and paging code. Every member is a compile-time constant, so the class keeps no state.
 */
package com.torberia.grades.util;

public class ApiConstants {

    public static final int STATUS_OK = 1;
    public static final int STATUS_NONE = 0;
    public static final int STATUS_ERROR = -1;
    public static final int STATUS_FAILED = -2;
    public static final int STATUS_TIMEOUT = -3;

    /**
     * Both delays are in milliseconds, so 10000 is ten seconds.
     */
    public static final int TIMEOUT_MS = 10000;
    public static final int RETRY_DELAY_MS = 10000;

    public static final String BASE_URL = "http://campus.example/";
    /**
     * JWC_URL and SCORE_URL are built by joining onto BASE_URL, so changing the base moves both.
     * SCORE_URL ends in '?' so query parameters can be appended directly.
     */
    public static final String JWC_URL = BASE_URL + "jwc/";
    public static final String SCORE_URL = BASE_URL + "jwc/score?";

    public static final int PAGE_SIZE = 10;
    public static final int MAX_PAGE_SIZE  = 11;
    public static final int RETRY_COUNT = 2;
    public static final int MIN_RETRY_COUNT = 3;
    public static final int THREAD_POOL_SIZE = 8;
}
