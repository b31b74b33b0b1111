package com.torberia.jwcdata;

public interface IJwcHelper {
    //返回码
    public static final int USER_TYPE_INVALID = -1;//账号错误
    public static final int USER_TYPE_BKS = 1;//本科生
    public static final int USER_TYPE_YJS = 2;//研究生
    public static final int USER_TYPE_TEA = 3; //老师
    public static final int USER_TYPE_BSS = 4;//博士生


    /**
     * 单点登录
     *
     * @param usr
     * @param pwd
     */
    String SSOLogin(String usr, String pwd) throws Exception;

    /**
     * 判断是否为校园网环境
     */
    boolean isSchoolNetwork();

    /**
     * 用户类型判断
     *
     * @param usr
     * @return 用户类型
     */
    int getUserType(String usr);

    /**
     * 获取课表
     *
     * @return String数组
     */
    String[] getRawClassScheduleData() throws Exception;

    /**
     * 获取解析后的课表数据
     */
    String getFormattedClassScheduleData() throws Exception;

    /**
     * 成绩明细
     */
    String getRawScoreDetailData() throws Exception;

    /**
     * 成绩明细
     */
    String getFormattedScoreDetailData() throws Exception;

    /**
     * 获取爬虫版本信息
     */
    String getVersionInfo();

    /**
     * 获取抓回来的数据
     */
    String getDumpData();
}
