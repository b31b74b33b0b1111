/*
 * Shows one page of grade details: a course grade list, a GPA line chart fed from the parent
 * ScoreFrag's gpaList, and a summary panel (otherGpaLayout) with term, year and total figures plus
 * a completion circle. newInstance stores the records, the detail JSON and the completion ratio
 * both in fields and in arguments. onCreate restores them when they are missing, measures
 * screenHeight and builds the list adapter, which onCreateView attaches through initViews. The
 * panel starts hidden with its tag set to false, and the three touch and gesture listeners move it
 * and read that tag. DetailPopulator fills the panel, shows it and sets the tag to true.
 */
package com.torberia.grades;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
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
import com.torberia.bus.main.R;
import com.torberia.grades.model.GradeRecord;
import com.torberia.grades.util.PecentageCircle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreDetailFragment extends Fragment {

    private View rootView = null;
    LinearLayout listLayout;
    private TextView termGpaText, termCreditText;
    private TextView yearGpaText, yearCreditText;
    private TextView totalGpaText, totalCreditText;
    private TextView progressText;
    private TextView otherGpaLabel, otherGpaValue;
    private TextView extraText;
    private ListView courseList;
    /**
     * A fraction of 1, shown as a percentage by DetailPopulator, for example 0.5 shows as 50.0%.
     */
    private double completionRatio;
    LinearLayout otherGpaLayout;
    static int newEntryCount;
    private LinearLayout scoreLayout;
    JSONObject scoreDetail;
    LineChart lineChart;
    PecentageCircle percentageCircle;
    private FragmentManager fragmentManager;
    /**
     * Static, so the value from the latest onCreate is shared by every instance and read by the
     * gesture and touch listeners.
     */
    public static int screenHeight;
    DetailPopulator detailPopulator;
    public static boolean isLoading = false;
    ScoreListAdapter scoreAdapter;
    public static float scrollThreshold;
    public static boolean isFirstLoad;
    ArrayList<GradeRecord> courseScores;
    /**
     * Shared by the touch listeners on the panel and the list, so both feed one gesture stream
     * into DetailGestureListener.
     */
    GestureDetector gestureDetector = new GestureDetector(getActivity(),new DetailGestureListener(this));
    public static int lastScoreCount;
    public static boolean isExpanded = false;

    /**
     * The state is also kept in the arguments, so a fragment that the system recreates from saved
     * state gets it back in onCreate.
     */
    public static Fragment newInstance(final ArrayList<GradeRecord> coursesScores, JSONObject scoreDetail,double completionRatio) {
        ScoreDetailFragment detailFragment = new ScoreDetailFragment();
        if(detailFragment.getArguments() != null)
            detailFragment.getArguments().clear();
        // Setting the fields directly lets onCreate skip reading the arguments for this instance.
        detailFragment.courseScores = coursesScores;
        detailFragment.completionRatio = completionRatio;
        detailFragment.scoreDetail = scoreDetail;
        Bundle args = new Bundle();
        args.putSerializable("courseScores", coursesScores);
        // The JSON is kept as a string, since a Bundle holds no JSONObject; onCreate parses it
        // back.
        args.putString("scoreDetail", scoreDetail.toString());
        args.putDouble("completionRatio", completionRatio);
        detailFragment.setArguments(args);
        return detailFragment;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // A null list means the system recreated the fragment without newInstance, so the state
        // comes from the arguments. If parsing fails, scoreDetail stays as it was.
        if (courseScores == null) {
            courseScores = (ArrayList<GradeRecord>) getArguments().getSerializable("courseScores");
            completionRatio = getArguments().getDouble("completionRatio");
            try {
                scoreDetail = new JSONObject(getArguments().getString("scoreDetail"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        screenHeight = wm.getDefaultDisplay().getHeight();
        // The keys and view ids pair by position, so Rescore fills the first id and Nature the
        // last. buildRows must use these same keys.
        scoreAdapter = new ScoreListAdapter(
                getActivity(),
                buildRows(courseScores),
                R.layout.jwc_score_list,
                new String[]{"Rescore", "Credit", "Score", "Course", "Nature"},
                new int[]{R.id.a07_ls_txtSNSRE, R.id.a07_ls_txtYNSE, R.id.a07_ls_txtSNSE, R.id.a07_ls_txtXXSR, R.id.a07_ls_txtYF});
        scoreAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater infalter, ViewGroup viewGroup, Bundle savedInstance) {
        try{
            // An OutOfMemoryError is passed on after a collection is requested.
            rootView = infalter.inflate(R.layout.jwc_score_head, viewGroup, false);
        }catch(OutOfMemoryError o){
            System.gc();
            rootView = null;
            throw o;
        }
        fragmentManager = getFragmentManager();
        // initViews attaches scoreAdapter, so onCreate must have run before this.
        initViews();
        return rootView;
    }

    /*
    to initialize all views
     */
    public void initViews(){
        // buildChartData casts getParentFragment to ScoreFrag, so this fragment must be hosted
        // inside a ScoreFrag.
        lineChart = (LineChart) rootView.findViewById(R.id.linechart);
        scoreLayout = (LinearLayout) rootView.findViewById(R.id.lv_score);
        listLayout = (LinearLayout) rootView.findViewById(R.id.lv_view);
        //add line chart settings
        LineData data = buildChartData(8, 100);//the count is the year scope
        int backColor = Color.rgb(255,255,255);
        styleChart(lineChart,data, backColor);
        courseList = (ListView) rootView.findViewById(R.id.cjlv);
        termGpaText = (TextView) rootView.findViewById(R.id.xqjd);
        termCreditText = (TextView) rootView.findViewById(R.id.xqxf);
        yearGpaText = (TextView) rootView.findViewById(R.id.xnjd);
        yearCreditText = (TextView) rootView.findViewById(R.id.xnxf);
        totalGpaText = (TextView) rootView.findViewById(R.id.zjd);
        totalCreditText = (TextView) rootView.findViewById(R.id.zxf);
        percentageCircle = (PecentageCircle) rootView.findViewById(R.id.c4);
        progressText = (TextView) rootView.findViewById(R.id.progress);
        otherGpaLayout = (LinearLayout) rootView.findViewById(R.id.other_gpa_ll);
        // The listeners cast this tag to Boolean, so it is set before they are attached.
        otherGpaLayout.setTag(false);
        otherGpaLayout.setOnTouchListener(new GpaTouchListener(this));
        courseList.setHorizontalScrollBarEnabled(true);
        courseList.setOnTouchListener(new ListTouchListener(this));
        courseList.setOnScrollListener(new ScoreScrollListener(this));
        courseList.setAdapter(scoreAdapter);
        courseList.setDivider(null);
    }

    /*
    to build list rows from course grade records
     */
    public ArrayList<HashMap<String,Object>> buildRows(ArrayList<GradeRecord> courseScores){
        ArrayList<HashMap<String,Object>> rowLines = new ArrayList<>();
        for(int i = 0;i < courseScores.size();i++){
            GradeRecord gr = courseScores.get(i);
            HashMap<String,Object>contents = new HashMap<>();
            contents.put("Rescore","");
            contents.put("Credit",gr.getCredit());
            contents.put("Score",gr.getScore());
            contents.put("Course",gr.getCourseName());
            contents.put("Nature",gr.getNature());
            rowLines.add(contents);
        }
        return rowLines;
    }

    /*
    to set the style of the chart
     */
    private void styleChart(LineChart chart, LineData data,int backColor) {
        chart.setDrawBorders(false);
        XAxis xAxis = chart.getXAxis();
        YAxis leftYAxis = chart.getAxisLeft();
        YAxis rightYAxis = chart.getAxisRight();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // The axis is fixed from 1 to 5, and forcing 5 labels places them at 1, 2, 3, 4 and 5.
        leftYAxis.setAxisMaxValue(5f);
        leftYAxis.setAxisMinValue(1f);
        leftYAxis.setStartAtZero(false);
        leftYAxis.setLabelCount(5, true);
        leftYAxis.setTextSize(10f);
        leftYAxis.setTextColor(getResources().getColor(R.color.divider_color));
        rightYAxis.setEnabled(false);
        xAxis.setDrawGridLines(false);
        xAxis.setTextSize(13f);
        xAxis.setTextColor(getResources().getColor(R.color.divider_color));
        chart.setDescription("");
        chart.setNoDataTextDescription("You need to provide data for the chart.");
        chart.setDrawGridBackground(false);
        // Touch, drag and zoom are off, so chart gestures do not compete with the panel gestures.
        chart.setTouchEnabled(false);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
        chart.setBackgroundColor(backColor);
        chart.setData(data);
        chart.invalidate();
        chart.setBorderColor(Color.WHITE);
        Legend l = chart.getLegend();
        l.setEnabled(false);
        l.setFormSize(10f);
        // The line is drawn in from left to right over 5000 ms.
        chart.animateX(5000);
    }

    /*
    to build line chart data
     */
    private LineData buildChartData(int scopeNumber, float range) {
        String[] str=new String[scopeNumber];
        String temp="";
        // Only indices 0, 2, 4 and 6 get a label, and the other slots stay blank.
        for(int i=0;i<scopeNumber;i++){
            if(i==0) temp="大一";
            else if(i==2) temp="大二";
            else if(i==4) temp="大三";
            else if(i==6) temp="大四";
            else temp="";
            str[i]=temp;
        }
        ArrayList<String> xVals = new ArrayList<>();
        for (int k = 0; k < str.length; k++)
            xVals.add(str[k]);
        ArrayList<Entry> yVals = new ArrayList<>();
        Log.e("----------------", "the length is  " + ((ScoreFrag) getParentFragment()).gpaList.size());

        // Every GPA in the list becomes a point on each build.
        newEntryCount = ((ScoreFrag) getParentFragment()).gpaList.size();
        for (int i = 0;i < newEntryCount;i++) {
            float val = (float) ((ScoreFrag) getParentFragment()).gpaList.get(i).doubleValue();
            // Indices run in reverse, so with three GPAs a, b, c the entries are (a,2), (b,1) and
            // (c,0), and the last list item sits at the left.
            yVals.add(new Entry(val, (newEntryCount - 1 - i)));
        }
        // Remembered as the list size of this build.
        lastScoreCount = (((ScoreFrag) getParentFragment()).gpaList.size());
        LineDataSet set = new LineDataSet(yVals, null);
        set.setCircleColorHole(Color.WHITE);
        set.setLineWidth(1.5f);
        set.setCircleSize(4f);
        set.setColor(getResources().getColor(R.color.linedata_circle));
        set.setCircleColor(getResources().getColor(R.color.linedata_circle));
        // Cubic drawing smooths the line between points.
        set.setDrawCubic(true);
        ArrayList<LineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set);
        LineData data = new LineData(xVals, dataSets);
        return data;
    }


    /*
    custom adapter for the score list
     */
    class ScoreListAdapter extends SimpleAdapter {
        private int[] color = new int[] {
                0x30ff0000, 0x300000ff
        };
        public ScoreListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }
        /**
         * Returns the row that SimpleAdapter binds from the maps made by buildRows, with nothing
         * added.
         */
        @Override
        public View getView(int positions, View view, ViewGroup parent) {
            return super.getView(positions, view, parent);
        }
    }

    /*
    to populate the detail for the part of the grade other than the list item
     */
    class DetailPopulator{
        /**
         * Loads the font from assets on each call, sets the texts, and shows the panel with its
         * animation. If a JSON key is missing, the exception skips the remaining steps, so the
         * panel is not shown and its tag is left unchanged.
         */
        public void populate(){
            Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "FZZHYJW.TTF");
            try {
                termGpaText.setTypeface(font);
                termCreditText.setTypeface(font);
                yearGpaText.setTypeface(font);
                yearCreditText.setTypeface(font);
                totalGpaText.setTypeface(font);
                totalCreditText.setTypeface(font);
                progressText.setTypeface(font);
                // Rounds to three decimals, so 3.14159 becomes "3.142".
                termGpaText.setText(String.format("%.3f", scoreDetail.getDouble("xqjd")));
                termCreditText.setText(scoreDetail.getString("xqxf"));
                // A NaN value is shown as 0.000.
                yearGpaText.setText(scoreDetail.getString("xnjd").replace("NaN", "0.000"));
                yearCreditText.setText(scoreDetail.getString("xnxf"));
                totalGpaText.setText(scoreDetail.getString("zjd").replace("NaN", "0.000"));
                totalCreditText.setText(scoreDetail.getString("zxf"));
                percentageCircle.setPecentage((float) completionRatio);
                // The value is truncated to two decimals, so 0.87659 gives 8765, then 87.65%.
                progressText.setText(((int) (completionRatio * 10000)) / 100.00 + "%");
                otherGpaLayout.setVisibility(View.VISIBLE);
                otherGpaLayout.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.scoredetail_in));
                // A true tag makes the listeners treat the panel as shown.
                otherGpaLayout.setTag(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
