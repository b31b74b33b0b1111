package com.torberia.countdown.util;

import android.content.Context;

import com.torberia.bus.commen.ApiRequest;
import com.torberia.countdown.exception.CountdownException;
import com.torberia.countdown.model.CountdownEvent;
import com.torberia.countdown.model.ExamEntry;
import com.torberia.mainlogin.StuInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 日程与考试安排的服务器接口（countdown 模块），回复为 {"status":200,"data":...}。
 * 都在子线程中调用，失败时抛出带提示文字的 CountdownException。
 */
public class CountdownApi {

    private static final String MODULE = "countdown";

    /** 取回全部日程 */
    public static List<CountdownEvent> fetchEvents(Context context, StuInfo stuInfo) throws CountdownException {
        JSONArray array = (JSONArray) request("list", account(stuInfo));
        List<CountdownEvent> events = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                events.add(parseEvent(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            throw new CountdownException("数据格式错误");
        }
        return events;
    }

    /** 新建（id 为空）或修改日程，返回服务器保存后的日程 */
    public static CountdownEvent saveEvent(StuInfo stuInfo, CountdownEvent event) throws CountdownException {
        String params = account(stuInfo) + "&id=" + encode(event.id) + "&name=" + encode(event.name)
                + "&place=" + encode(event.place) + "&remark=" + encode(event.remark)
                + "&time=" + encode(event.time) + "&reminder=" + event.reminder;
        try {
            return parseEvent((JSONObject) request("add", params));
        } catch (JSONException e) {
            throw new CountdownException("数据格式错误");
        }
    }

    public static void deleteEvent(StuInfo stuInfo, String id) throws CountdownException {
        request("delete", account(stuInfo) + "&id=" + encode(id));
    }

    public static void setTop(StuInfo stuInfo, String id, boolean top) throws CountdownException {
        request("set_top", account(stuInfo) + "&id=" + encode(id) + "&top=" + (top ? 1 : 0));
    }

    public static void setReminder(StuInfo stuInfo, String id, int reminder) throws CountdownException {
        request("set_reminder", account(stuInfo) + "&id=" + encode(id) + "&reminder=" + reminder);
    }

    /**
     * 把本学期的考试安排填入 exams。
     *
     * @param undergraduate 本科生的英语课考试需另外按班级导入
     * @return 是否需要询问英语课班级
     */
    public static boolean loadExams(Context context, StuInfo stuInfo, List<ExamEntry> exams, boolean undergraduate)
            throws CountdownException {
        JSONArray array = (JSONArray) request("exams", account(stuInfo));
        try {
            exams.clear();
            exams.addAll(parseExams(array));
        } catch (JSONException e) {
            throw new CountdownException("数据格式错误");
        }
        return undergraduate;
    }

    /** 是否已经导入过英语课考试 */
    public static boolean hasEnglishExams(StuInfo stuInfo) throws CountdownException {
        return ((JSONArray) request("english_selected", account(stuInfo))).length() > 0;
    }

    /** 按英语课班级（如 A075）取英语考试安排 */
    public static List<ExamEntry> fetchEnglishExams(StuInfo stuInfo, String className) throws CountdownException {
        JSONArray array = (JSONArray) request("english_exams", account(stuInfo) + "&class=" + encode(className));
        try {
            return parseExams(array);
        } catch (JSONException e) {
            throw new CountdownException("数据格式错误");
        }
    }

    /** 把选中的考试导入为日程 */
    public static void submitExams(StuInfo stuInfo, List<ExamEntry> exams) throws CountdownException {
        StringBuilder ids = new StringBuilder();
        for (ExamEntry exam : exams) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(exam.id);
        }
        request("submit_exams", account(stuInfo) + "&ids=" + encode(ids.toString()));
    }

    private static String account(StuInfo stuInfo) throws CountdownException {
        if (stuInfo == null) {
            throw new CountdownException("请先登录");
        }
        return "sno=" + encode(stuInfo.getSno()) + "&pwd=" + encode(stuInfo.getJwcPwd());
    }

    private static Object request(String action, String params) throws CountdownException {
        String result;
        try {
            result = new ApiRequest(MODULE, action, params).request(true);
        } catch (Exception e) {
            throw new CountdownException("网络错误，请检查网络");
        }
        if (result == null || result.equals("")) {
            throw new CountdownException("网络错误，请检查网络");
        }
        try {
            JSONObject json = new JSONObject(result);
            if (json.getInt("status") != 200) {
                throw new CountdownException(json.optString("msg", "服务器错误"));
            }
            return json.get("data");
        } catch (JSONException e) {
            throw new CountdownException("数据格式错误");
        }
    }

    private static CountdownEvent parseEvent(JSONObject json) throws JSONException {
        CountdownEvent event = new CountdownEvent();
        event.id = json.getString("id");
        event.name = json.getString("name");
        event.place = json.optString("place", "");
        event.remark = json.optString("remark", "");
        event.time = json.getString("time");
        event.createTime = json.optString("create_time", "");
        event.reminder = json.optInt("reminder", 0);
        event.top = json.optInt("top", 0) == 1;
        event.exam = json.optInt("exam", 0) == 1;
        return event;
    }

    private static List<ExamEntry> parseExams(JSONArray array) throws JSONException {
        List<ExamEntry> exams = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            ExamEntry exam = new ExamEntry();
            exam.id = json.getString("id");
            exam.name = json.getString("name");
            exam.time = json.optString("time", "");
            exam.place = json.optString("place", "");
            exam.selected = json.optInt("selected", 0) == 1;
            exams.add(exam);
        }
        return exams;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
