package team.itoken.schedule;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.torberia.bus.commen.ApiRequest;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import team.itoken.schedule.model.Course;
import team.itoken.schedule.model.CourseList;

/**
 * 通过掌理课表接口获取、添加、修改、删除课程。各方法均为阻塞调用，须在后台线程执行。
 */
public class CourseCrawler {

    private static final String LOG_TAG = "CC_iz_v3";

    /** 错误码 */
    public static final int ERROR_NETWORK = 1;
    public static final int ERROR_SNO_OR_PWD = 2;
    public static final int ERROR_SERVER = 3;

    private Context context;
    private String sno;
    private String pwd;

    public CourseCrawler(Context context) {
        this.context = context;
    }

    public void setCredentials(String sno, String pwd) {
        this.sno = sno;
        this.pwd = pwd;
    }

    /**
     * 获取课表，并按当前校历周算出第1周周一写入 "start_date"
     */
    public Result crawl() {
        Result result = new Result();
        if (!ApiRequest.isNetworkAvailable(context)) {
            result.errorCode = ERROR_NETWORK;
            return result;
        }
        try {
            JSONObject json = new JSONObject(new ApiRequest("course", "table",
                    "sno=" + sno + "&pwd=" + Uri.encode(pwd)).request(true));
            if (json.optInt("status") != 200) {
                result.errorCode = ERROR_SERVER;
                return result;
            }
            JSONObject data = json.getJSONObject("data");
            if (!data.optBoolean("type")) {
                result.errorCode = "SNO_OR_PWD_WRONG".equals(data.optString("msg")) ? ERROR_SNO_OR_PWD : ERROR_SERVER;
                result.detail = data.optString("msg");
                return result;
            }
            int week = fetchSchoolWeek();
            if (week > 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DATE, 1 - CourseList.dayOfWeek(calendar.getTimeInMillis()) - (week - 1) * 7);
                data.put("start_date", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime()));
            }
            result.courseData = data.toString();
            result.courseList = CourseList.fromData(result.courseData);
            result.success = result.courseList != null;
            if (!result.success) {
                result.errorCode = ERROR_SERVER;
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "crawl: " + e);
            result.errorCode = ERROR_NETWORK;
        }
        return result;
    }

    /**
     * 当前校历周，获取失败时为0
     */
    private int fetchSchoolWeek() {
        try {
            JSONObject json = new JSONObject(new ApiRequest("member", "get_week").request(true));
            if (json.optInt("status") == 200) {
                return Integer.parseInt(json.getJSONObject("data").get("data").toString().trim());
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "fetchSchoolWeek: " + e);
        }
        return 0;
    }

    public Result add(Course course) {
        return save(course, false);
    }

    public Result update(Course course) {
        return save(course, true);
    }

    /**
     * 添加与修改同用 course/add 接口，修改时带上课程 id
     */
    private Result save(Course course, boolean withId) {
        Result result = new Result();
        result.extra = course;
        String body = "name=" + Uri.encode(course.getName())
                + "&time=" + Uri.encode(course.getWeekText())
                + "&place=" + Uri.encode(course.getPlace())
                + "&score=" + Uri.encode(course.getScore())
                + "&teacher=" + Uri.encode(course.getTeacher())
                + "&day=" + (course.getDayOfWeek() - 1)
                + "&no=" + (course.getPeriod() - 1)
                + "&sno=" + sno;
        if (withId) {
            body += "&id=" + course.getId();
        }
        try {
            JSONObject json = new JSONObject(new ApiRequest("course", "add").post(body, true));
            result.detail = json.optString("msg");
            result.success = "success".equals(result.detail);
            if (!result.success) {
                result.errorCode = ERROR_SERVER;
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "save: " + e);
            result.errorCode = ERROR_NETWORK;
        }
        return result;
    }

    public Result delete(Course course) {
        Result result = new Result();
        result.extra = course;
        try {
            JSONObject json = new JSONObject(new ApiRequest("course", "delete",
                    "sno=" + sno + "&id=" + course.getId()).request(true));
            result.detail = json.optString("msg");
            result.success = json.optInt("status") == 200 && "success".equals(result.detail);
            if (!result.success) {
                result.errorCode = ERROR_SERVER;
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "delete: " + e);
            result.errorCode = ERROR_NETWORK;
        }
        return result;
    }

    /**
     * 一次请求的结果
     */
    public static class Result {
        public boolean success;
        public int errorCode;
        public String detail = "";
        public String courseData;
        public CourseList courseList;
        public Course extra;
    }
}
