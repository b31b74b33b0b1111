/*
 * Builds the home-screen grades card: it inflates the card layout, fills the GPA title, score and
 * current-term grade count from the ScoreCache string, and shows or hides the score according to a
 * flag kept in SettingsPrefs. The constructor loads the GPA and applies the saved visibility
 * before wiring the eye icons, and onDismiss repeats both steps to refresh the card. Both eye
 * icons call toggleVisibility, which flips the current state and saves it back, so it relies on
 * refreshVisibility having already created cardUtil.
 */
package com.torberia.campus_md.card;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberia.bus.main.R;
import com.torberia.campus_md.utils.BusCard;
import com.torberia.campus_md.utils.ClickCallback;
import com.torberia.campus_md.utils.SettingsPrefs;
import com.torberia.grades.model.GradeRecord;
import com.torberia.grades.util.GradeParser;
import com.torberia.grades.util.ScoreCache;
import com.torberia.mainlogin.StuInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GradesCard implements ClickCallback {
    public BusCard cardView;
    public TextView gradesDataView;
    public TextView gpaTitleView;
    public TextView gpaScoreView;
    public ImageView eyeOpenView;
    public ImageView eyeCloseView;
    public Context context;
    private SettingsPrefs cardUtil;
    private View.OnClickListener clickListener;

    StuInfo stuInfo = new StuInfo();
    ScoreCache gradeHelper;
    private String yearTerm;
    private String semester;
    GradeParser gradeRepo;

    public GradesCard(Context context, LayoutInflater layoutInflater, View.OnClickListener onClickListener) {
        this.context = context;

        cardView = (BusCard) layoutInflater.inflate(R.layout.card_grades,null);

        gpaScoreView = (TextView)cardView.findViewById(R.id.gpaScore);
        gradesDataView = (TextView)cardView.findViewById(R.id.grades_data);
        gpaTitleView = (TextView)cardView.findViewById(R.id.gpaTextTitle);
        eyeOpenView = (ImageView)cardView.findViewById(R.id.eye_open_iv);
        eyeCloseView = (ImageView)cardView.findViewById(R.id.eye_close_iv);

        gradeHelper = new ScoreCache(this.context);
        refreshGpa();
        refreshVisibility();



        eyeCloseView.setOnClickListener(new EyeCloseClickListener(this));
        refreshVisibility();


        eyeOpenView.setOnClickListener(new EyeOpenClickListener(this));

        this.clickListener = onClickListener;
        // Type code '3' keeps this card apart from the other cards in this package, which use '1',
        // '4', '5' and '6'.
        cardView.cardType = '3';
        cardView.setOnClickListener(this.clickListener);

    }

    public void refreshGpa() {
        // An empty string means no grades are cached; the title then prompts a tap for fresh
        // grades, and the JSON parse below throws and is caught, so the count stays at zero.
        String gpa = gradeHelper.getScoreData();
        Log.e("------------------", "gpa is ======" + gpa);
        if(gpa.equals("")){
            gpaTitleView.setText("点我获取最新成绩");
            gradesDataView.setText("本学期已出0门成绩");
        }else{
            gpaTitleView.setText("本学年GPA");
        }

        // The current term, worked out from today's date.
        yearTerm = currentTerm();
        String learn_term;
        try {
            gradeRepo = new GradeParser(gpa);
            JSONObject jsonObject = new JSONObject(gpa);
            jsonObject = jsonObject.getJSONObject("gpa");
            ArrayList<String> yearList = gradeRepo.getTerms();
            // Dashes are dropped to form the key, e.g. 2023-2024-1 becomes 202320241.
            learn_term = yearTerm.replace("-","");
            // The count is only set when the gpa object has a key for the current term, while the
            // grade lists themselves are looked up by the dashed term name.
            if(jsonObject.has(learn_term)){
                HashMap<String, ArrayList<GradeRecord>> terms = gradeRepo.getGradesByTerm();
                // 显示本学期已出几门成绩
                for (String year : yearList) {
                    if (year.equals(yearTerm)) {
                        ArrayList<GradeRecord> grades = terms.get(year);
                        gradesDataView.setText("本学期已出" + grades.size() + "门成绩");
                    }
                }
            }else{
                gradesDataView.setText("本学期已出0门成绩");
            }
            // 显示gpa
            if (learn_term.length() >= 8) {
                gpaScoreView.setText(jsonObject.getString(learn_term.substring(0,8)) + "/5");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void toggleVisibility() {
        // The score view's visibility is the state being flipped; the new state is saved so
        // refreshVisibility restores it later.
        if (gpaScoreView.getVisibility() == View.VISIBLE) {
            eyeCloseView.setVisibility(View.VISIBLE);
            eyeOpenView.setVisibility(View.GONE);
            gpaScoreView.setVisibility(View.GONE);
            cardUtil.setGpaCardShown(false);
        } else {
            eyeCloseView.setVisibility(View.GONE);
            eyeOpenView.setVisibility(View.VISIBLE);
            gpaScoreView.setVisibility(View.VISIBLE);
            cardUtil.setGpaCardShown(true);
        }
    }

    public void refreshVisibility() {
        cardUtil = new SettingsPrefs(context);
        // The icons follow the saved flag: the open eye goes with a shown score, the closed eye
        // with a hidden one.
        if (cardUtil.isGpaCardShown()) {
            gpaScoreView.setVisibility(View.VISIBLE);
            eyeOpenView.setVisibility(View.VISIBLE);
            eyeCloseView.setVisibility(View.GONE);
        } else {
            gpaScoreView.setVisibility(View.GONE);
            eyeOpenView.setVisibility(View.GONE);
            eyeCloseView.setVisibility(View.VISIBLE);
        }
        gpaScoreView.invalidate();
    }


    @Override
    public void onDismiss() {
        refreshVisibility();
        refreshGpa();
    }

    @Override
    public void onViewClick(View view) {

    }

    /**
     * The academic year starts in September: Sep–Dec gives year-(year+1)-1, Jan–Feb gives
     * (year-1)-year-1, and Mar–Aug give (year-1)-year-2.
     */
    public String currentTerm(){
        String yearTerm = "";
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12; the three branches cover all
        // twelve months, so the result is never empty. For example, October 2024 gives 2024-2025-1
        // and March 2025 gives 2024-2025-2.
        int month = now.get(Calendar.MONTH) + 1;
        if (month > 2 && month <= 8) {
            yearTerm = String.valueOf(year-1) + '-' + String.valueOf(year) + "-2" ;
        } else if (month > 8 && month <= 12) {
            yearTerm = String.valueOf(year) + '-' + String.valueOf(year+1) + "-1" ;
        } else if (month == 1 || month == 2) {
            yearTerm = String.valueOf(year-1) + '-' + String.valueOf(year) + "-1" ;
        }
        return yearTerm;
    }
}
