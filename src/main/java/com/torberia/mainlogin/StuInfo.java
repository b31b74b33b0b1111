package com.torberia.mainlogin;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录用户信息，由 StuInfoStore 以 JSON 形式保存；
 * 接口返回的 user_info 按字段名直接转换
 */
public class StuInfo {
    /** 网页登录回调的数据，键与字段同名 */
    public static final int MODE_WEB = 0;
    /** 登录接口返回的数据，键为大写并带 X_ 前缀，如 X_SNO */
    public static final int MODE_API = 1;

    private String sno = "";
    private String cardno = "";
    private String name = "";
    private String jwcPwd = "";
    private String libPwd = "";
    private String cardPwd = "";
    private String iasPwd = "";
    private String lib_token = "";
    private String phoneNum = "";
    private String type = "";
    private String nickName = "";
    private String academy = "";
    private int gender;
    private String grade = "";
    private String major = "";
    @SerializedName("class")
    private String class_ = "";
    private String email = "";

    public StuInfo() {
    }

    /**
     * 学号、一卡通号、姓名缺一不可，缺少时抛出 JSONException
     */
    public StuInfo(JSONObject json, int mode) throws JSONException {
        String prefix = mode == MODE_API ? "X_" : "";
        sno = json.getString(key(prefix, "sno"));
        cardno = json.getString(key(prefix, "cardno"));
        name = json.getString(key(prefix, "name"));
        iasPwd = json.optString(key(prefix, "iasPwd"), "");
        phoneNum = json.optString(key(prefix, "phoneNum"), "");
        type = json.optString(key(prefix, "type"), "");
        nickName = json.optString(key(prefix, "nickName"), "");
        academy = json.optString(key(prefix, "academy"), "");
        gender = json.optInt(key(prefix, "gender"), 0);
        grade = json.optString(key(prefix, "grade"), "");
        major = json.optString(key(prefix, "major"), "");
        class_ = json.optString(key(prefix, "class"), "");
        email = json.optString(key(prefix, "email"), "");
    }

    private static String key(String prefix, String name) {
        return prefix.length() == 0 ? name : prefix + name.toUpperCase();
    }

    public String getSno() {
        return sno;
    }

    public void setSno(String sno) {
        this.sno = sno;
    }

    public String getCardno() {
        return cardno;
    }

    public void setCardno(String cardno) {
        this.cardno = cardno;
    }

    public String getName() {
        return name;
    }

    public String getJwcPwd() {
        return jwcPwd;
    }

    public void setJwcPwd(String jwcPwd) {
        this.jwcPwd = jwcPwd;
    }

    public String getLibPwd() {
        return libPwd;
    }

    public void setLibPwd(String libPwd) {
        this.libPwd = libPwd;
    }

    public void setCardPwd(String cardPwd) {
        this.cardPwd = cardPwd;
    }

    public void setLib_token(String lib_token) {
        this.lib_token = lib_token;
    }

    public String getIasPwd() {
        return iasPwd;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    /**
     * 用户类型，如 本科生、研究生、教师
     */
    public String getType() {
        return type;
    }

    public boolean isTeacher() {
        return "教师".equals(type);
    }

    public String getNickName() {
        return nickName;
    }

    public String getAcademy() {
        return academy;
    }

    public int getGender() {
        return gender;
    }

    public String getGrade() {
        return grade;
    }

    public String getMajor() {
        return major;
    }

    public String getClass_() {
        return class_;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public String toString() {
        // 不输出任何密码
        return "StuInfo{sno=" + sno + ", cardno=" + cardno + ", name=" + name + ", type=" + type + "}";
    }
}
