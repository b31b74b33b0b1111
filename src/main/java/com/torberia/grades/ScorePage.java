/*
 * Shows one term's grades in a header layout that holds a GPA line chart, term summary labels and
 * a list of courses. newInstance puts the course list, this term's summary and the per-term
 * summary map straight into fields. onCreate turns the courses into row maps for a SimpleAdapter,
 * and onCreateView inflates the layout and calls initViews to wire up the chart, the list and the
 * labels. The chart looks up every name in termNames in scoresByTerm, so the two must match. The
 * fragment is also the pull and content-change listener of the GestureLayout in that layout.
 */
package com.torberia.grades;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.torberia.bus.commen.DebugLog;
import com.torberia.bus.main.R;
import com.torberia.grades.model.GradeRecord;
import com.torberia.grades.util.GestureLayout;
import com.torberia.mainlogin.StuInfo;
import com.torberia.mainlogin.StuInfoStore;
import com.torberia.umeng.comment.CommentIntentFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ScorePage extends Fragment implements GestureLayout.PullListener, GestureLayout.ContentChangeListener {
    /**
     * Set from the display height in each onCreate and shared by every instance.
     */
    public static int screenHeight;
    public static float chartScale;
    public static int rowSpacing;
    static int defaultLimit;
    LineChart chart;
    private ListView scoreList;
    private ScoreListAdapter adapter;
    private View headerView = null;
    private JSONObject termInfo;
    private HashMap<String, JSONObject> scoresByTerm;
    private ArrayList<GradeRecord> courseScores;
    private ArrayList<String> termNames;

    public static Fragment newInstance(ArrayList<GradeRecord> courseScores, JSONObject termInfo,
                                       HashMap<String, JSONObject> scoresByTerm, ArrayList<String> termNames) {
        ScorePage fragment = new ScorePage();
        Bundle args;
        if ((args = fragment.getArguments()) != null) {
            // 清除缓存，重新获取numInColumn参数
            args.clear();
        }
        // The data goes into fields, not the arguments Bundle, and onCreate and initViews read it
        // from there.
        fragment.courseScores = courseScores;

        fragment.termInfo = termInfo;
        fragment.scoresByTerm = scoresByTerm;
        fragment.termNames = termNames;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        screenHeight = wm.getDefaultDisplay().getHeight();
        // Each row map from buildAdapterData fills four views: Credit, Score, Course and Nature go
        // to the four ids in the same order.
        adapter = new ScoreListAdapter(
                getActivity(),
                buildAdapterData(courseScores),
                R.layout.jwc_score_list,
                new String[]{"Credit", "Score", "Course", "Nature"},
                new int[]{R.id.a07_ls_txtYNSE, R.id.a07_ls_txtSNSE, R.id.a07_ls_txtXXSR, R.id.a07_ls_txtYF}
        );

        adapter.notifyDataSetChanged();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        try {
            // On OutOfMemoryError the header is null and initViews is skipped.
            headerView = inflater.inflate(R.layout.jwc_score_head, container, false);
        } catch (OutOfMemoryError e) {
            System.gc();
            headerView = null;
        }
        if (headerView != null) {
            initViews();
        }
        // This may be null, and then the fragment has no view.
        return headerView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void initViews() {
        // The chart setup has its own try, so a bad term record cannot stop the list and labels
        // below from being set up.
        try {
            chart = (LineChart) headerView.findViewById(R.id.linechart);
            LineData data = buildChartData(4, 100);
            styleChart(chart, data, Color.rgb(255, 255, 255));
        } catch (Exception e) {
            Log.d("iz_v0", "18级成绩数据报错较多,还需解决");
            e.printStackTrace();


        }
        final GestureLayout gestureLayout = (GestureLayout) headerView.findViewById(R.id.grades_gesture_layout);
        gestureLayout.setOnPullListener(this);
        gestureLayout.setOnContentChangeListener(this);

        scoreList = (ListView) headerView.findViewById(R.id.cjlv);
        scoreList.setHorizontalScrollBarEnabled(true);
        scoreList.setAdapter(adapter);
        scoreList.setDivider(null);

        scoreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Map<String, Object> info= (Map<String, Object>) adapter.getItem(position);
                    String score= (String) info.get("Score");

                    // Only a row whose Score text contains the 评教 marker opens the
                    // course-evaluation screen; a tap on any other row does nothing.
                    if((score).contains("评教")) {//进入评教

                        startActivity(CommentIntentFactory.createIntent(getContext()));
                    }
                }catch(Exception e){

                }
            }
        });
        final LinearLayout tlHead = (LinearLayout) headerView.findViewById(R.id.footer);
        if (tlHead.getVisibility() == View.VISIBLE) {
            DebugLog.d("niko", "aaaa visible");
        } else {
            DebugLog.d("niko", "aaaa visible");
        }
        TextView term = (TextView) headerView.findViewById(R.id.text_title);
        TextView GPA = (TextView) headerView.findViewById(R.id.text_gpa);
        TextView penalty = (TextView) headerView.findViewById(R.id.text_score);
        TextView rank = (TextView) headerView.findViewById(R.id.text_rank);

        // Without a term summary the four labels keep the text from the layout.
        if (termInfo == null) {
            return;
        }
        try {
            // xqjd and xqxf must be present or the JSONException skips the remaining labels; term
            // (not in GradeParser's term stats) and rank are optional and show "" when missing.
            term.setText(termInfo.optString("term"));
            GPA.setText(termInfo.getString("xqjd"));
            penalty.setText(termInfo.getString("xqxf"));
            rank.setText(termInfo.optString("rank"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds one map per course in list order; a null list gives an empty list and so no rows.
     * Rescore is put in every map but is not one of the bound keys, so no view shows it.
     */
    public ArrayList<HashMap<String, Object>> buildAdapterData(ArrayList<GradeRecord> arrayList) {

        ArrayList<HashMap<String, Object>> result = new ArrayList<>();
        if (arrayList != null) {
            for (int i = 0; i < arrayList.size(); i++) {
                GradeRecord courseScore = arrayList.get(i);
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("Rescore", "");
                map.put("Credit", courseScore.getCredit());
                map.put("Score", courseScore.getScore());
                map.put("Course", courseScore.getCourseName());
                map.put("Nature", courseScore.getNature());
                result.add(map);


            }

        }
        return result;
    }

    //***********************下拉刷新接口*****************************/
    @Override
    public boolean isAtBottom(MotionEvent event) {
        // Reports the bottom when the last or next-to-last item is visible and the view at the
        // last visible position ends at or above the list's bottom. Example: with 10 rows the last
        // index is 9, so a last visible position of 8 or 9 passes the first test.
        boolean res = false;
        int totalItemCount = scoreList.getAdapter().getCount() - 1;
        int lastVisibleItem = scoreList.getLastVisiblePosition();
        if (lastVisibleItem >= totalItemCount - 1) {
            // The index is clamped to the child count. On an empty list it is -1 and getChildAt
            // returns null, so the result stays false.
            int lastItemIndex = Math.min(lastVisibleItem - scoreList.getFirstVisiblePosition(), scoreList.getChildCount() - 1);
            View v = scoreList.getChildAt(lastItemIndex);
            // lastItem < listlayout = 到底
            if (null != v && v.getBottom() <= scoreList.getBottom()) {
                res = true;
            }

        }
        return res;
    }


    /**
     * Answers true for every event without looking at the list.
     */
    @Override
    public boolean canScrollDown(MotionEvent event) {
        return true;
    }

    @Override
    public void onPullStateChanged(int state) {

        // Every state is ignored, because the switch has only a default branch.
        switch (state) {
            default:
                return;
        }
    }


    /**
     * Fixes the left axis to 1 through 5 with five evenly placed labels (1, 2, 3, 4, 5) and hides
     * the right axis and the legend. All touch, drag and zoom are off, so the chart is
     * display-only. The data is set before invalidate, and animateX then draws the line in over
     * 5000 ms.
     */
    private void styleChart(LineChart chart, LineData data, int colorBackground) {
        chart.setDrawBorders(false);
        XAxis xAxis = chart.getXAxis();
        YAxis leftAxis = chart.getAxisLeft();
        YAxis rightAxis = chart.getAxisRight();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        leftAxis.setAxisMaxValue(5f);
        leftAxis.setAxisMinValue(1f);
        leftAxis.setStartAtZero(false);
        leftAxis.setLabelCount(5, true);
        leftAxis.setTextSize(10f);
        leftAxis.setTextColor(getResources().getColor(R.color.divider_color));
        rightAxis.setEnabled(false);
        xAxis.setDrawGridLines(false);
        xAxis.setTextSize(13f);
        xAxis.setTextColor(getResources().getColor(R.color.divider_color));
        chart.setDescription("");// 数据描述
        // 如果没有数据的时候，会显示这个，类似listview的emtpyview
        chart.setNoDataTextDescription("You need to provide data for the chart.");
        chart.setDrawGridBackground(false);
        chart.setTouchEnabled(false);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
        chart.setBackgroundColor(colorBackground);
        chart.setData(data);
        chart.invalidate();
        chart.setBorderColor(Color.WHITE);

        // 获取此图表的图例
        Legend mLegend = chart.getLegend();
        // 设置比例图标示，就是那个一组y的value的
        mLegend.setEnabled(false);
        mLegend.setFormSize(10f);
        // 动画
        chart.animateX(5000);
    }


    /**
     * Builds one x label and at most one point for each entry of termNames. Labels are added in
     * list order, but each point's x index counts from the end: with three terms, termNames[0] is
     * plotted at x 2 and termNames[2] at x 0, under the first label. A term whose xqjd cannot be
     * read keeps its label but gets no point.
     */
    private LineData buildChartData(int yLineNum, float perScoreLine) {
        // yLineNum--there number of the y axis
        Entry gpaEntries;
        ArrayList<String> xLine = new ArrayList<>();
        ArrayList<Entry> gpaData = new ArrayList<>();



        // The student type from the saved login picks the label set: degree has eight labels and
        // degree1 has four. Any other type adds no label.
        StuInfoStore sl = new StuInfoStore(this.getContext());

        StuInfo info = sl.getStuInfo();

        String degree[] = new String[]{"大一上", "大一下", "大二上", "大二下", "大三上", "大三下", "大四上", "大四下"};
        String degree1[] = new String[]{"研一上", "研一下", "研二上", "研二下"};


        for (int i = 0; i < termNames.size(); i++) {
        // Terms past the last label (a fifth graduate term) get an empty label.
        if(info.getType().equals("本科生")) {
            xLine.add(i < degree.length ? degree[i] : "");
        } else if(info.getType().equals("研究生")) {
            xLine.add(i < degree1.length ? degree1[i] : "");
        }
            JSONObject term = scoresByTerm.get(termNames.get(i));

            try {

                // GradeParser stores xqjd as a double (as ScoreDetailFragment reads it); a missing or
                // non-numeric xqjd throws JSONException, caught below.
                float gpa = (float) term.getDouble("xqjd");
                gpaEntries = new Entry(gpa, termNames.size() - 1 - i);
                gpaData.add(gpaEntries);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        LineDataSet lineDataSet = new LineDataSet(gpaData, null);


        lineDataSet.setCircleColorHole(Color.WHITE);
        lineDataSet.setLineWidth(1.5f);
        lineDataSet.setCircleSize(4f);
        lineDataSet.setColor(getResources().getColor(R.color.linedata_circle));
        lineDataSet.setCircleColor(getResources().getColor(R.color.linedata_circle));
        // Cubic drawing smooths the line between the GPA points, and the circles and the line
        // share one color resource.
        lineDataSet.setDrawCubic(true);

        ArrayList<LineDataSet> lineDataSets = new ArrayList<>();
        lineDataSets.add(lineDataSet);

        // Labels and the data set are paired by index, so label i sits at x index i.
        LineData lineData = new LineData(xLine, lineDataSets);
        return lineData;
    }


    /**
     * This is plain SimpleAdapter binding, because getView adds nothing to the parent's behaviour.
     */
    class ScoreListAdapter extends SimpleAdapter {


        public ScoreListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return super.getView(position, convertView, parent);


        }
    }

}
