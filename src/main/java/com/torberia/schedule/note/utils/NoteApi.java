package com.torberia.schedule.note.utils;

import android.support.annotation.NonNull;

import com.torberia.bus.commen.FileDownloader;
import com.torberia.schedule.note.model.Note;
import com.torberia.schedule.note.model.MyNote;
import com.torberia.schedule.note.model.NoteCourseArgs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 课程笔记接口：POST 表单到 http://api.campusapp.example/note/{action}，
 * 回复 {"code":0,"msg":"","data":...}，code 不为 0 时 msg 为出错说明。
 * 请求在新线程中进行，回调也在该线程
 */
public class NoteApi {
    private static final String BASE_URL = "http://api.campusapp.example/note/";

    private final NoteCourseArgs course;
    private final String cardNo;
    private final boolean isTeacher;

    public NoteApi(NoteCourseArgs course, String cardNo, boolean isTeacher) {
        this.course = course;
        this.cardNo = cardNo;
        this.isTeacher = isTeacher;
    }

    /**
     * 自己在这门课下的笔记，data 为笔记或 null（还没写）
     */
    public void fetchMyNote(final NoteFetchCallback<MyNote> callback) {
        post("my", courseParams(), new NoteFetchCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject reply) {
                JSONObject data = reply.optJSONObject("data");
                try {
                    callback.onSuccess(data == null ? null : new MyNote(data));
                } catch (JSONException e) {
                    callback.onFailure("数据解析异常");
                }
            }

            @Override
            public void onFailure(String message) {
                callback.onFailure(message);
            }
        });
    }

    /**
     * 第 page 页（从 1 起）的笔记，cursor 为上一页最后一条的 id（第一页为空串），data 为笔记数组
     */
    public void fetchNotes(int page, String cursor, final NoteFetchCallback<List<Note>> callback) {
        post("list", courseParams() + "&page=" + page + "&cursor=" + encode(cursor), new NoteFetchCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject reply) {
                JSONArray data = reply.optJSONArray("data");
                List<Note> notes = new ArrayList<>();
                try {
                    for (int i = 0; data != null && i < data.length(); i++) {
                        notes.add(new Note(data.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                    callback.onFailure("数据解析异常");
                    return;
                }
                callback.onSuccess(notes);
            }

            @Override
            public void onFailure(String message) {
                callback.onFailure(message);
            }
        });
    }

    /**
     * 发布（或改写）自己的笔记，endTime 为失效时间（秒），term 为学期；data 为存下的笔记
     */
    public void publishNote(String content, long endTime, String term, final NoteFetchCallback<MyNote> callback) {
        String params = courseParams() + "&content=" + encode(content) + "&end_time=" + endTime
                + "&term=" + encode(term);
        post("publish", params, new NoteFetchCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject reply) {
                try {
                    callback.onSuccess(new MyNote(reply.getJSONObject("data")));
                } catch (JSONException e) {
                    callback.onFailure("数据解析异常");
                }
            }

            @Override
            public void onFailure(String message) {
                callback.onFailure(message);
            }
        });
    }

    /**
     * 删除自己的笔记；code 不为 0 时以 onFailure(200, code, msg) 回调
     */
    public void deleteNote(String noteId, final FileDownloader.ResultCallback callback) {
        String body = "card_no=" + encode(cardNo) + "&note_id=" + encode(noteId);
        new FileDownloader(BASE_URL + "delete", body).request(new FileDownloader.ResultCallback() {
            @Override
            public void onSuccess(int status, @NonNull JSONObject jsonObject) {
                int code = jsonObject.optInt("code", -1);
                if (code == 0) {
                    callback.onSuccess(status, jsonObject);
                } else {
                    callback.onFailure(status, code, jsonObject.optString("msg", "删除失败"));
                }
            }

            @Override
            public void onFailure(int status, int errorType, String errorMsg) {
                callback.onFailure(status, errorType, errorMsg);
            }
        });
    }

    /**
     * 赞（like 为 true）或踩一条笔记，成功时 data 为 null
     */
    public static void vote(String noteId, String cardNo, boolean like, final NoteFetchCallback callback) {
        String body = "card_no=" + encode(cardNo) + "&note_id=" + encode(noteId) + "&type=" + (like ? "like" : "dislike");
        post("vote", body, new NoteFetchCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject reply) {
                callback.onSuccess(null);
            }

            @Override
            public void onFailure(String message) {
                callback.onFailure(message);
            }
        });
    }

    private String courseParams() {
        return "card_no=" + encode(cardNo) + "&is_teacher=" + (isTeacher ? 1 : 0)
                + "&course_id=" + encode(course.getId()) + "&course_name=" + encode(course.getName())
                + "&teacher=" + encode(course.getTeacher()) + "&day=" + (course.getWeekDay() + 1)
                + "&section=" + (course.getTimeSlot() + 1);
    }

    private static void post(String action, String body, final NoteFetchCallback<JSONObject> callback) {
        new FileDownloader(BASE_URL + action, body).request(new FileDownloader.ResultCallback() {
            @Override
            public void onSuccess(int status, @NonNull JSONObject jsonObject) {
                if (jsonObject.optInt("code", -1) == 0) {
                    callback.onSuccess(jsonObject);
                } else {
                    callback.onFailure(jsonObject.optString("msg", "服务器异常"));
                }
            }

            @Override
            public void onFailure(int status, int errorType, String errorMsg) {
                callback.onFailure(errorMsg);
            }
        });
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public interface NoteFetchCallback<T> {
        void onSuccess(T data);

        void onFailure(String message);
    }
}
