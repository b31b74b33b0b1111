/*
 * Shows the student's courses in a vertically scrolling RecyclerView with pull-to-refresh. On
 * creation it fills the courses list from CourseCache when load returns a parser, and otherwise
 * requests the list from the server; each pull gesture requests it again. getMyCourses sends the
 * student number and URL-encoded password to the course endpoint through FileDownloader, and both
 * callbacks move to the UI thread before touching views. A successful response replaces the list
 * contents, refreshes the adapter, stops the spinner and writes cp.getRawData() back to the cache,
 * so the next launch can skip the network.
 */
package com.torberia.campus_md.v3.mine;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.torberia.bus.commen.FileDownloader;
import com.torberia.bus.main.R;
import com.torberia.schedule.model.Course;
import com.torberia.campus_md.course.CourseParser;
import com.torberia.mainlogin.StuInfo;
import com.torberia.mainlogin.StuInfoStore;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
    我的课表页面
 */
public class MyCourseActivity extends AppCompatActivity {

    // 下拉刷新控件
    @SuppressWarnings("FieldCanBeLocal")
    private SwipeRefreshLayout refreshLayout;

    // 课表显示
    @SuppressWarnings("FieldCanBeLocal")
    private RecyclerView courseList;

    // 课表适配器
    private CourseAdapter courseAdapter;

    // 课表缓存类
    private CourseCache courseCache;

    // 课程
    private List<Course> courses = new ArrayList<>();

    // 当前学期
    private String term;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_course);

        // 初始化控件
        refreshLayout = findViewById(R.id.my_course_swipe_refresh);
        courseList = findViewById(R.id.my_course_list);
        // The courses list passed here is the same object that is later cleared and refilled in
        // place, followed by notifyDataSetChanged, rather than reassigned.
        courseAdapter = new CourseAdapter(this, courses);
        courseList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        courseList.setAdapter(courseAdapter);

        // 加载缓存数据
        courseCache = new CourseCache(this);
        CourseParser cp = courseCache.load();
        // 若读取到课表缓存
        if (cp != null) {
            courses.addAll(cp.getCourses());
            courseAdapter.notifyDataSetChanged();
        }
        // 若没有课表缓存，则重新获取
        else {
            getMyCourses(term);
        }

        // 设置事件响应
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMyCourses(term);
            }
        });
    }

    /**
     * 从网络获取课程信息
     */
    public void getMyCourses(String term) {
        StuInfo stuInfo = new StuInfoStore(this).getStuInfo();
        // The parameter string carries sno and pwd; only the password is URL-encoded, and the
        // one-argument URLEncoder.encode uses the platform default charset.
        FileDownloader downloader = new FileDownloader("http://api.campusapp.example/course/info",
                "sno=" + stuInfo.getSno() + "&pwd=" + URLEncoder.encode(stuInfo.getJwcPwd()));

        downloader.request(new FileDownloader.ResultCallback() {
            @Override
            public void onSuccess(int status, @NonNull final JSONObject info) {
                // The views and the courses list are only touched on the UI thread, through
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the update once the activity is finishing, so no adapter change or
                        // toast happens after the user has left.
                        if (!isFinishing()) {
                            try {
                                JSONObject data = info.getJSONObject("data");
                                JSONArray courses = data.getJSONArray("course_info");
                                CourseParser cp = new CourseParser(courses);
                                // 保存课程
                                MyCourseActivity.this.courses.clear();
                                // Clearing before addAll makes a refresh replace the list rather
                                // than append to it, so pulling twice does not duplicate courses.
                                MyCourseActivity.this.courses.addAll(cp.getCourses());
                                // 通知适配器数据更新
                                courseAdapter.notifyDataSetChanged();
                                // 关闭下拉刷新控件
                                refreshLayout.setRefreshing(false);
                                // 缓存课表
                                courseCache.save(cp.getRawData());
                            } catch (JSONException e) {
                                // On a parse failure the refresh spinner is turned off and the user
                                // is told.
                                e.printStackTrace();
                                Toast.makeText(MyCourseActivity.this, "课表数据解析失败", Toast.LENGTH_SHORT).show();
                                refreshLayout.setRefreshing(false);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(int status, int percentage, final String status_info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            // status_info is shown as the downloader gives it; status and
                            // percentage are not used here.
                            Toast.makeText(MyCourseActivity.this, status_info, Toast.LENGTH_SHORT).show();
                            // 关闭刷新动画
                            refreshLayout.setRefreshing(false);
                        }
                    }
                });
            }
        });
    }
}
