/*
 * Draws one school week's timetable as a RelativeLayout grid and fills it from course JSON.
 * onCreateView binds the weekday header cells, restores student credentials, loads courses and
 * chooses the week from fragment arguments or preferences. onResume clears the layout, rebuilds
 * the 11-row, 8-column grid with layoutGrid and loads again. loadCourses renders cached JSON when
 * ScheduleStore has some; otherwise it starts ScheduleConnectThread, whose results reach
 * CourseFetchHandler, which saves the data and calls renderCourses. renderCourses chooses, for
 * each day and two-session slot, which course to show, its colour and whether it is active this
 * week, and places a clickable cell at pixel margins computed from the sizes layoutGrid stores.
 */
package com.torberia.schedule;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torberia.bus.commen.ApiRequest;
import com.torberia.bus.commen.DialogUtils;
import com.torberia.bus.main.R;
import com.torberia.campus_md.utils.AppPreferences;
import com.torberia.mainlogin.StuInfo;
import com.torberia.mainlogin.StuInfoStore;
import com.torberia.schedule.adapter.CourseDetailAdapter;
import com.torberia.schedule.data.CourseCache;
import com.torberia.schedule.data.ScheduleAddThread;
import com.torberia.schedule.data.ScheduleConnectThread;
import com.torberia.schedule.data.ScheduleStore;
import com.torberia.schedule.model.Course;
import com.torberia.schedule.model.CourseTable;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleHomeFragment extends Fragment {
    Context context;

    protected TextView emptyCell;
    protected TextView mondayCell;
    protected TextView tuesdayCell;
    protected TextView wednesdayCell;
    protected TextView thursdayCell;
    protected TextView fridayCell;
    protected TextView saturdayCell;
    protected TextView sundayCell;
    protected RelativeLayout courseLayout;
    /**
     * These three sizes are set by layoutGrid and read by the cell builders, so layoutGrid must
     * run before any cell is added.
     */
    protected int screenWidth;
    protected int columnWidth;
    protected int rowHeight;

    int schoolWeek;
    /**
     * Created only when the upload prompt for the older custom timetable is shown.
     */
    CourseCache courseUploader;
    List<Map<String,String>> courseDetails;
    private StuInfo stuInfo;
    /**
     * Maps a course name to its colour number as a decimal string, so a course keeps its colour
     * each time the grid is redrawn by this fragment.
     */
    HashMap<String, String> courseIdMap = new HashMap<>();
    ScheduleStore scheduleStorage;
    private ScheduleConnectThread fetchThread;
    ScheduleAddThread addThread;
    CacheHandler cacheHandler;
    /**
     * Set in onPause and cleared in onResume; both handlers ignore result data while it is true.
     */
    boolean paused = false;
    private CourseFetchHandler courseHandler;
    private Dialog loadingDialog = null;

    /**
     * Nine backgrounds indexed by colour number modulo 9 in addCourseCell.
     */
    protected int[] courseColors = {R.drawable.course_info_green, R.drawable.course_info_pink,
            R.drawable.course_info_blue, R.drawable.course_info_red, R.drawable.course_info_purple,
            R.drawable.course_info_bluegreen, R.drawable.course_info_light_green,
            R.drawable.course_info_yellow, R.drawable.course_info_light_purple};
    /**
     * Last colour number handed out; it starts at 0, so the first course gets 1.
     */
    private int courseIdCounter = 0;

    AlertDialog detailDialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = this.getActivity();
        View view = inflater.inflate(R.layout.fragment_schedule_week_view, container, false);
        emptyCell = (TextView) view.findViewById(R.id.test_empty);
        mondayCell = (TextView) view.findViewById(R.id.test_monday_course);
        tuesdayCell = (TextView) view.findViewById(R.id.test_tuesday_course);
        wednesdayCell = (TextView) view.findViewById(R.id.test_wednesday_course);
        thursdayCell = (TextView) view.findViewById(R.id.test_thursday_course);
        fridayCell = (TextView) view.findViewById(R.id.test_friday_course);
        saturdayCell = (TextView) view.findViewById(R.id.test_saturday_course);
        sundayCell = (TextView) view.findViewById(R.id.test_sunday_course);
        courseLayout= (RelativeLayout) view.findViewById(R.id.test_course_rl);
        scheduleStorage = new ScheduleStore(context);
        courseHandler = new CourseFetchHandler(this);
        cacheHandler = new CacheHandler(this);
        StuInfoStore sh = new StuInfoStore(context);
        this.stuInfo = sh.getStuInfo();
        // Runs before schoolWeek is assigned below, so this render uses the default 0 week;
        // onResume renders again with the real week.
        loadCourses();
        // The prompt appears only when both stored course fields are non-empty and the stored
        // student number matches the logged-in one.
        if (!scheduleStorage.getCourseData().equals("") && !scheduleStorage.getCourse().equals("")
                && scheduleStorage.getSno().equals(stuInfo.getSno())) {
            courseUploader = new CourseCache(context);
            android.support.v7.app.AlertDialog.Builder courseCacheDialog =
                    new android.support.v7.app.AlertDialog.Builder(context);
            courseCacheDialog.setTitle("提示");
            courseCacheDialog.setMessage("是否上传掌上理工大1.x版本的自定义课表");
            courseCacheDialog.setPositiveButton("确定", new CustomCourseUploadListener(this));
            courseCacheDialog.setNegativeButton("取消", new CustomCourseLostListener(this));
            courseCacheDialog.show();
        }
        Bundle bundle = this.getArguments();
        if (bundle!= null){
            // Argument strings look like 第5周(非本周); stripping the prefix and suffix leaves 5 to
            // parse. Any other format makes parseInt throw.
            schoolWeek = Integer.parseInt(bundle.getString("schoolWeek")
                    .replace("第", "").replace("周(非本周)", ""));
        } else {
            schoolWeek = new AppPreferences(context).getSchoolWeek();
        }
        Log.i("onCreateView", "onCreateView");

        // When the widget flag is unset, nextInt(100) below 10 gives the tip roughly a one-in-ten
        // chance per view creation.
        if (!scheduleStorage.isAddWidgetFlag()) {
            Random random_showTips = new Random();
            random_showTips.setSeed(System.currentTimeMillis());
            int i = random_showTips.nextInt(100);
            Log.i("随机数", String.valueOf(i));
            if (i < 10) {
                Toast.makeText(context, "快去添加课表桌面小插件吧", Toast.LENGTH_SHORT).show();
            }
        }
        return  view;
    }

    /**
     * Runs after onCreateView, so the grid and courses are always rebuilt from scratch on every
     * resume.
     */
    @Override
    public void onResume() {
        Log.i("onResume", "onResume");
        super.onResume();
        paused = false;
        // Clearing first matters because layoutGrid and renderCourses only add views.
        clearCourseViews();
        layoutGrid();
        loadCourses();
    }
    /**
     * Chooses between the cache and the network: the network is used only when ScheduleStore holds
     * no course data.
     */
    public void loadCourses() {
        if ("".equals(scheduleStorage.getCourseData())) {
            if (ApiRequest.isNetworkAvailable(getActivity())) {
                showLoading("正在查询……");
                // Credentials are sent as sno and pwd form parameters; the thread reports back
                // through courseHandler's what codes.
                fetchThread = new ScheduleConnectThread(getActivity(), courseHandler,
                        "sno=" + stuInfo.getSno() + "&pwd=" + stuInfo.getJwcPwd(), "course", "table");
                fetchThread.start();
            } else {
                ApiRequest.showNetworkDialog(getActivity());
            }
        } else {
            // The cache path needs no network and does not show the loading dialog.
            loadCachedCourses();
        }
    }

    @Override
    public void onPause() {
        Log.i("onPause", "onPause");
        super.onPause();
        paused = true;
    }

    /**
     * Holds the fragment weakly so a pending message does not keep a destroyed fragment in memory.
     * Every message first dismisses the loading dialog, then reacts to the status code in what.
     */
    static class CourseFetchHandler extends Handler {
        WeakReference<ScheduleHomeFragment> fragmentRef;

        public CourseFetchHandler(ScheduleHomeFragment fragment) {
            fragmentRef = new WeakReference<ScheduleHomeFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Resolves the fragment through the weak reference before every use.
            ScheduleHomeFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            fragment.dismissLoading();
            if (fragment.getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 0: //服务器下线
                    Toast.makeText(fragment.getActivity(), "网络异常，课表获取失败！", Toast.LENGTH_SHORT).show();
                    break;
                case 1: //json异常
                    Toast.makeText(fragment.getActivity(), "课表加载异常！", Toast.LENGTH_SHORT).show();
                    break;
                case 2: //网络断开
                    if (fragment.getActivity() != null) {
                        Toast.makeText(fragment.getActivity(), "网络异常，设置网络！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 5: //登陆失败
                    android.support.v7.app.AlertDialog.Builder dialognoPicker =
                            new android.support.v7.app.AlertDialog.Builder(fragment.getActivity());
                    dialognoPicker.setTitle("提示");
                    dialognoPicker.setMessage("用户名或密码错误,请重新登录");
                    dialognoPicker.setPositiveButton("确定",new LoginRedirectClickListener(this, fragment));
                    dialognoPicker.show();
                    break;
                case 6: //缓存数据
                    // Data arriving while paused is not stored, so the next onResume finds the
                    // store still empty and fetches again.
                    if (!fragment.paused) {
                        String str = msg.getData().getString("courseData");
                        Log.e("com.oblaria", "kebiao fragment handler:" + str);
                        fragment.scheduleStorage.setCourseData(str);
                        Toast.makeText(fragment.getActivity(), "课表get√", Toast.LENGTH_SHORT).show();
                        fragment.renderCourses(str);
                        System.gc();
                    }
                    break;
            }
        }
    }

    /**
     * Handles status codes 1, 2 and 6 with its own messages, using the same weak-reference pattern
     * as CourseFetchHandler; code 6 is only logged.
     */
    static class CacheHandler extends Handler {
        WeakReference<ScheduleHomeFragment> fragmentRef;

        public CacheHandler(ScheduleHomeFragment fragment) {
            fragmentRef = new WeakReference<ScheduleHomeFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ScheduleHomeFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            fragment.dismissLoading();
            if (fragment.getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 1: //未知异常
                    Toast.makeText(fragment.getActivity(), "未知错误", Toast.LENGTH_SHORT).show();
                    break;
                case 2://网络异常
                    Toast.makeText(fragment.getActivity(), "网络异常，部分1.X版本的自定义课表可能丢失", Toast.LENGTH_SHORT).show();
                    break;
                case 6: //上传数据
                    if (!fragment.paused) {
                        Log.e("com.oblaria", "1.X的课表缓存已加载");
                        System.gc();
                    }
                    break;
            }
        }
    }

    /**
     * Unlike loadCourses, always goes to the network; the grid is reset first so stale course
     * cells disappear while the request runs.
     */
    public void refreshCourses() {
        context = getActivity();
        if (ApiRequest.isNetworkAvailable(context)) {
            clearCourseViews();
            layoutGrid();
            showLoading("正在查询……");
            fetchThread = new ScheduleConnectThread(context, courseHandler,
                    "sno=" + stuInfo.getSno() + "&pwd=" + stuInfo.getJwcPwd(), "course", "table");
            fetchThread.start();
        } else {
            ApiRequest.showNetworkDialog(context);
        }
    }

    private void clearCourseViews() {
        //移除课表区域内的所有组件
        courseLayout.removeAllViews();
    }

    /**
     * Any dialog still open is dismissed first, so at most one loading dialog exists at a time.
     */
    final void showLoading(String message) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = DialogUtils.createProgressDialog(getActivity(), message);
        loadingDialog.show();
    }

    /**
     * Exceptions from dismiss, for example when its window is already gone, are printed and
     * swallowed so the handlers keep going.
     */
    public void dismissLoading() {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Column widths derive from one sixth of the screen width; for a 1080 px screen pieceWidth is
     * 180, the section column 90 and each day column 180*33/32+4 = 189.
     */
    public void layoutGrid() {
        final DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        //一周是在一行里面的，以屏幕宽度6等分为列宽基准
        int screenWidth = metrics.widthPixels;
        int pieceWidth = screenWidth/6;
        emptyCell.setWidth(pieceWidth*3/6);
        mondayCell.setWidth(pieceWidth*33/32+4);
        tuesdayCell.setWidth(pieceWidth*33/32+4);
        wednesdayCell.setWidth(pieceWidth*33/32+4);
        thursdayCell.setWidth(pieceWidth*33/32+4);
        fridayCell.setWidth(pieceWidth*33/32+4);
        saturdayCell.setWidth(pieceWidth*33/32+4);
        sundayCell.setWidth(pieceWidth*33/32+4);
        this.screenWidth = screenWidth;
        this.columnWidth = pieceWidth;
        // Ten rows fill the screen height, so a 1920 px display gives 192 px rows and the 11 rows
        // scroll.
        this.rowHeight = metrics.heightPixels/10;

        //初始化每行元素
        for (int i=1;i<=11;i++){
            //初始化号码
            for(int j=1;j<=8;j++)
            {
                TextView itemTv = new TextView(getActivity());
                // Grid ids run from 1 to 88 row by row; row 2, column 3 gets (2-1)*8+3 = 11.
                itemTv.setId((i-1)*8+j);
                RelativeLayout.LayoutParams itemLParams = new RelativeLayout.LayoutParams(pieceWidth*33/32+4,rowHeight);
                itemTv.setGravity(Gravity.CENTER);
                //第一栏时设置节次
                if(j==1)
                {
                    // The first column shows the session number and is only as wide as the empty
                    // header cell.
                    itemTv.setText(String.valueOf(i));
                    itemLParams.width = pieceWidth*3/6;
                    if(i == 1) {
                        itemLParams.addRule(RelativeLayout.BELOW,emptyCell.getId());
                    }
                    else {
                        // Id (i-1)*8 is the last cell of the previous row, which places this row
                        // below it.
                        itemLParams.addRule(RelativeLayout.BELOW,(i-1)*8);
                    }
                }
                else
                {
                    // Other cells chain to the right of, and top-aligned with, the previous cell
                    // in the same row.
                    itemLParams.addRule(RelativeLayout.RIGHT_OF, (i - 1) * 8 + j - 1);
                    itemLParams.addRule(RelativeLayout.ALIGN_TOP, (i - 1) * 8 + j - 1);
                    itemTv.setText("");
                    itemTv.setGravity(2);
                }
                itemTv.setLayoutParams(itemLParams);
                courseLayout.addView(itemTv);
            }
        }
        /*
         * 给今天对应的颜色
         */
        Calendar cal = Calendar.getInstance();
        // Calendar.DAY_OF_WEEK picks which weekday header gets the highlight colour.
        int today = cal.get(Calendar.DAY_OF_WEEK);
        switch (today) {
            case Calendar.SUNDAY:
                sundayCell.setBackgroundResource(R.color.colorPrimarySchedule);
                break;
            case Calendar.MONDAY:
                mondayCell.setBackgroundResource(R.color.colorPrimarySchedule);
                break;
            case Calendar.TUESDAY:
                tuesdayCell.setBackgroundResource(R.color.colorPrimarySchedule);
                break;
            case Calendar.WEDNESDAY:
                wednesdayCell.setBackgroundResource(R.color.colorPrimarySchedule);
                break;
            case Calendar.THURSDAY:
                thursdayCell.setBackgroundResource(R.color.colorPrimarySchedule);
                break;
            case Calendar.FRIDAY:
                fridayCell.setBackgroundResource(R.color.colorPrimarySchedule);
                break;
            case Calendar.SATURDAY:
                saturdayCell.setBackgroundResource(R.color.colorPrimarySchedule);
                break;
        }
    }

    /**
     * Reads ScheduleStore directly rather than the scheduleStorage field, with the same result.
     */
    public void loadCachedCourses() {
        renderCourses(new ScheduleStore(getActivity()).getCourseData());
    }

    /**
     * Expects a JSON object whose course array holds 7 days, each with 5 slots; a slot is null or
     * an array of the courses sharing that time.
     */
    public void renderCourses(String courseData) {
        JSONObject JODataSource = null;
        JSONArray JAMain = null;
        JSONArray JADailyCourse = null;
        JSONArray JACourse = null;
        try {
            // A parse failure is printed and nothing is drawn.
            JODataSource = new JSONObject(courseData);
            JAMain = JODataSource.getJSONArray("course");
            Log.i("data", JODataSource.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // Column i+1 maps Monday to 1; slot j starts at row j*2+1, so slot 2 starts at session 5.
        for (int i=0;i<7;i++){
            // 每次遍历都是遍历一天的课程表
            try {
                JADailyCourse = JAMain.getJSONArray(i);
                // 每次遍历都是遍历某一堂课, 有可能是多门课
                for (int j=0;j<5;j++){
                    try {
                        // The slot's string form is compared with the text null to tell empty
                        // slots from course lists.
                        if(JADailyCourse.get(j).toString()!="null"){
                            String cellText = ""; // 格子中显示的课程名字和教室
                            boolean isCurrentWeekCourse = true;
                            int cellId = 0;
                            // 开始遍历该课程表一格中的课, 每一遍都是一门课
                            JACourse = new JSONArray(JADailyCourse.get(j).toString());
                            int k;
                            // Stops at the first course that is within its start and end weeks and
                            // matches the odd or even rule; k then stays below the array length.
                            for (k=0;k<JACourse.length();k++){
                                JSONObject JOCourse = JACourse.getJSONObject(k);
                                Course course = new Course(JOCourse);
                                //判断是否在本周
                                if ((course.getStartWeek() <= this.schoolWeek) &&(course.getEndWeek()>=this.schoolWeek)){
                                    isCurrentWeekCourse = true;
                                } else {
                                    isCurrentWeekCourse = false;
                                }
                                if ((isCurrentWeekCourse) && (isCourseInWeek(course))){
                                    cellText = JOCourse.getString("name")+ "@" + JOCourse.getString("place");
                                    cellId = getCourseId(JOCourse.getString("name"));
                                    break;
                                }
                            }
                            // 当这一个格子里没有任何本周课表时，只显示第一门课的名字和教室
                            if (k == JACourse.length()){
                                // No course was active this week, so the first course is shown
                                // greyed; an empty array throws here and the catch below skips the
                                // cell.
                                cellText = JACourse.getJSONObject(0).getString("name")
                                        + "@" + JACourse.getJSONObject(0).getString("place");
                                isCurrentWeekCourse = false;
                            }
                            // The asterisk tells the user this slot holds more than one course.
                            if (JACourse.length() > 1) {
                                cellText = cellText + "*";
                            }
                            // The last slot covers sessions 9 to 11, so it spans three rows; the
                            // other slots span two.
                            int span = ( j==4 ? 3 : 2);
                            TextView courseCell;
                            //o(∩_∩)o 格子加点击事件
                            courseCell = addCourseCell(i+1, j * 2 + 1, span,
                                    cellId, cellText, isCurrentWeekCourse);
                            // Course cells open details through CourseCellOpenListener, while
                            // empty cells below use CourseCellAddListener to add a course.
                            courseCell.setOnClickListener(new CourseCellOpenListener(this));
                        } else {
                            TextView emptyCell;
                            //o(∩_∩)o 格子加点击事件
                            emptyCell = addEmptyCell(i+1, j * 2 + 1, j == 4 ? 3 : 2);
                            emptyCell.setOnClickListener(new CourseCellAddListener(this));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same geometry and id rule as addCourseCell but with no text or background.
     */
    public TextView addEmptyCell(int column, int row, int span) {
        TextView cell = new TextView(getActivity());
        /**
         * 注意！此处为通过星期+节次(2节)+列（共6+1列）来设置ID
         */
        cell.setId(Integer.parseInt(column + "0" + (row - 1) / 2));
        // The id joins column, a 0 and the slot index; column 3, row 5 gives "3"+"0"+"2" = 302.
        cell.setText("");
        //宽：columnWidth*31/32 高：(rowHeight-8)*span
        RelativeLayout.LayoutParams cellLParams = new RelativeLayout.LayoutParams(columnWidth * 31 / 32,
                (rowHeight - 8) * span);
        // The 8 px offset, with the matching 8 px cut from the height, leaves a gap between
        // stacked cells; row 5 with 192 px rows gets topMargin 776.
        cellLParams.topMargin = (row - 1) * rowHeight + 8;
        // Each column adds a 4 px gap plus a day width of columnWidth*33/32; with columnWidth 180,
        // column 2 gets 8 + 185 = 193.
        cellLParams.leftMargin = column * 4 + (column - 1) * columnWidth * 33 / 32;
        // Margins are measured from the right edge of grid cell 1, the section-number column.
        cellLParams.addRule(RelativeLayout.RIGHT_OF, 1);
        cell.setGravity(Gravity.CENTER);
        cell.setLayoutParams(cellLParams);
        cell.setClickable(true);
        courseLayout.addView(cell);
        return cell;
    }

    /**
     * Builds a coloured course cell with the same id and placement rules as addEmptyCell.
     */
    public TextView addCourseCell(int column, int row, int span, int cellId, String cellText, boolean isCurrentWeekCourse) {
        @SuppressWarnings("ResourceType")
        TextView cell = new TextView(getActivity());//新建一个显示课程的单元格
        cell.setText(cellText);//设置课程的内容
        /**
         * 注意！此处为通过星期+节次(2节)+列（共6+1列）来设置ID
         */
        cell.setId(Integer.parseInt(column + "0" + (row - 1) / 2));
        //宽：columnWidth*31/32 高：(rowHeight-8)*span
        RelativeLayout.LayoutParams cel_lparams =
                new RelativeLayout.LayoutParams(columnWidth * 31 / 32,
                        (rowHeight - 8) * span);
        cel_lparams.topMargin = (row - 1) * rowHeight + 8;
        cel_lparams.leftMargin = column * 4 + (column - 1) * columnWidth * 33 / 32;
        cel_lparams.addRule(RelativeLayout.RIGHT_OF, 1);
        //textview中文字居中
        cell.setGravity(Gravity.CENTER);
        if (isCurrentWeekCourse) {
            // Colour numbers start at 1, so the first course uses index 1 (pink) and the ninth
            // wraps to index 0 (green).
            cell.setBackgroundResource(courseColors[cellId % 9]);//给课程内容的背景设置颜色
        } else {
            cell.setBackgroundResource(R.drawable.course_info_gray);
        }
        cell.setTextSize(14);
        cell.setLayoutParams(cel_lparams);
        cell.setTextColor(Color.WHITE);//设置字体颜色
        // An alpha of 222 out of 255 lets a little of the grid show through the background.
        cell.getBackground().setAlpha(222);
        cell.setClickable(true);
        courseLayout.addView(cell);
        return cell;
    }

    /*为每门课分配编号（从1开始），用于选择颜色*/
    public int getCourseId(String courseName) {
        // Assigns numbers in the order names are first seen during rendering: Math gets 1 and
        // Physics 2, and Math seen again returns 1.
        String colorString;
        if (courseIdMap.containsKey(courseName)) {
            colorString = courseIdMap.get(courseName);
            return Integer.parseInt(colorString);
        } else {
            courseIdCounter++;
            colorString = courseIdCounter + "";
            courseIdMap.put(courseName, colorString);
            return courseIdCounter;
        }
    }
    /*判断是不是本周的课*/
    public boolean isCourseInWeek(Course course) {
        // Week type 1 means odd weeks only and 2 even weeks only; any other type counts every
        // week. In week 7 a type-2 course returns false.
        int modnum = this.schoolWeek%2;
        switch (course.weekType){
            case 1: /*单周*/
                if (modnum==0){
                    return false;
                }
                else {
                    return true;
                }
            case 2: /*双周*/
                if (modnum!=0){
                    return false;
                }
                else {
                    return true;
                }
            case 0: /*常规周*/
                return true;
            default:
                return true;
        }
    }

    /**
     * Details come from CourseTable for the given column and row and are listed through
     * CourseDetailAdapter.
     */
    final void showCourseDetail(int column, int row) {
        courseDetails = new CourseTable(getActivity()).getCourseCell(column, row);
        // AlertDialog fills its window when shown, so the custom layout and size are applied after
        // show() to keep them.
        detailDialog = new AlertDialog.Builder(getActivity()).create();
        detailDialog.show();
        // 要为弹出框设置一个视图 ，即弹出界面
        Window window = detailDialog.getWindow();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dialog is sized at 60% of the display width and 40% of its height at 0.9 opacity.
        lp.width = (int) (display.getWidth() * 0.6); // 设置宽度
        lp.height = (int) (display.getHeight() * 0.4); // 设置高度
        lp.alpha = 0.9f; // 设置透明度
        detailDialog.getWindow().setAttributes(lp);
        window.setContentView(R.layout.schedule_detial);
        final ListView listView = (ListView) window.findViewById(R.id.schDetial_listview);
        CourseDetailAdapter simpleAdapter =
                new CourseDetailAdapter(getActivity(), courseDetails);
        listView.setAdapter(simpleAdapter);
        listView.setOnItemClickListener(new CourseItemClickListener(this));
    }

    /**
     * Opens the add-course screen with an empty extras bundle; the column and row are not passed
     * along.
     */
    public void openAddCourse(int column, int row) {
        Intent intent = new Intent(getActivity(), ScheduleAddCourseActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Joins entries as key=value pairs separated by &, in the map's iteration order, with the
     * values URL-encoded as UTF-8.
     */
    String toQueryString(Map<String, String> params) {
        StringBuffer result = new StringBuffer();
        // A null or empty map returns an empty string, which also keeps deleteCharAt off an empty
        // buffer.
        if (params != null&&!params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                try {
                    result.append(entry.getKey()).append("=")
                            .append(URLEncoder.encode(entry.getValue(), "UTF-8"))
                            .append("&");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Removes the trailing & left by the last entry, so {sno=1, pwd=x} becomes
            // sno=1&pwd=x.
            result.deleteCharAt(result.length()-1);
        }
        return result.toString();
    }
}
