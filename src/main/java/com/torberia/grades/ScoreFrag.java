package com.torberia.grades;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.torberia.bus.commen.ApiRequest;
import com.torberia.bus.main.R;
import com.torberia.grades.lock.LockSetupActivity;
import com.torberia.grades.model.GradeRecord;
import com.torberia.grades.util.GradeParser;
import com.torberia.grades.util.ScoreCache;
import com.torberia.grades.util.ScoreFetchTask;
import com.torberia.mainlogin.JwcLoginActivity;
import com.torberia.mainlogin.StuInfo;
import com.torberia.mainlogin.StuInfoStore;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 成绩页：每学期一页 ScoreDetailFragment。成绩缓存在 ScoreCache 中，
 * 没有缓存或缓存出错时由 ScoreFetchTask 从教务处获取，结果经 ScoreHandler 返回。
 */
public class ScoreFrag extends Fragment {

    /** 本次进入成绩页前是否已通过手势验证，GradesHomeActivity 读取后重置 */
    public static boolean lockChecked = false;
    /** 所在的Activity，供对话框的监听器使用 */
    static Activity activity;

    /** 毕业所需总学分，用于计算学分完成度 */
    private static final double TOTAL_CREDITS = 160;

    ScoreCache scoreCache;
    /** 各学期的学期绩点，顺序与页面相同 */
    ArrayList<Double> gpaList = new ArrayList<>();

    private View rootView;
    private ScoreHandler handler;
    private ProgressDialog progressDialog;
    /** 暂停时取回的成绩只解析，不缓存也不显示 */
    private boolean paused = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        rootView = inflater.inflate(R.layout.jwc_score_vp, container, false);
        scoreCache = new ScoreCache(activity);
        handler = new ScoreHandler(this);
        loadScores();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    private StuInfo getStuInfo() {
        return new StuInfoStore(activity).getStuInfo();
    }

    /**
     * 加载成绩入口：未登录时提示登录；没有缓存或缓存出错时从网络获取；否则直接显示缓存
     */
    void loadScores() {
        String cachedScores = scoreCache.getScoreData();
        if (getStuInfo() == null) {
            showLoginPrompt();
        } else if (cachedScores.length() == 0 || cachedScores.contains("ERROR")) {
            refreshScores();
        } else {
            populatePages();
        }
    }

    /** 强制从教务处更新成绩 */
    public void refreshScores() {
        StuInfo stuInfo = getStuInfo();
        if (stuInfo == null) {
            showLoginPrompt();
        } else if (!ApiRequest.isNetworkAvailable(activity)) {
            new AlertDialog.Builder(activity)
                    .setTitle("提示")
                    .setMessage("网络不可用，请检查网络设置")
                    .setPositiveButton("重试", new RetryClickListener(this))
                    .setNegativeButton("取消", null)
                    .show();
        } else {
            showLoadingDialog();
            new Thread(new ScoreFetchTask(handler, stuInfo.getSno(), stuInfo.getJwcPwd())).start();
        }
    }

    private void showLoginPrompt() {
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("发现你还未登录，是否登录之后查看成绩?")
                .setPositiveButton("登录", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        startActivity(new Intent(activity, JwcLoginActivity.class));
                    }
                })
                .setNegativeButton("不了", null)
                .show();
    }

    private void showLoadingDialog() {
        dismissDialog();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("请耐心等待...");
        progressDialog.show();
    }

    private void dismissDialog() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } finally {
                progressDialog = null;
            }
        }
    }

    /** 用缓存的成绩填充各学期页面 */
    private void populatePages() {
        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        PagerTabStrip tabStrip = (PagerTabStrip) rootView.findViewById(R.id.pager_title_strip);
        tabStrip.setTabIndicatorColor(Color.WHITE);
        try {
            GradeParser parser = new GradeParser(scoreCache.getScoreData());
            ArrayList<String> terms = parser.getTerms();
            HashMap<String, ArrayList<GradeRecord>> grades = parser.getGradesByTerm();
            HashMap<String, JSONObject> stats = parser.getTermStats();
            gpaList.clear();
            for (String term : terms) {
                JSONObject stat = stats.get(term);
                gpaList.add(stat == null ? 0 : stat.optDouble("xqjd", 0));
            }
            ArrayList<Fragment> pages = new ArrayList<>();
            for (String term : terms) {
                JSONObject stat = stats.get(term);
                double completion = stat == null ? 0 : Math.min(1, stat.optDouble("zxf", 0) / TOTAL_CREDITS);
                pages.add(ScoreDetailFragment.newInstance(grades.get(term), stat, completion));
            }
            viewPager.setAdapter(new ScorePagerAdapter(getChildFragmentManager(), pages, terms));
            viewPager.setCurrentItem(0);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(activity, "成绩数据异常，请刷新", Toast.LENGTH_SHORT).show();
        }
    }

    /** 获取成绩后，未设置手势密码时询问是否设置 */
    private void offerGestureSetup() {
        if (scoreCache.getLockKey().equals("")) {
            new AlertDialog.Builder(activity)
                    .setTitle("提示！")
                    .setMessage("是否设置手势查看密码？")
                    .setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(android.content.DialogInterface dialog, int which) {
                            Intent intent = new Intent(activity, LockSetupActivity.class);
                            intent.putExtra("fromSettings", false);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        }
    }

    /**
     * 接收 ScoreFetchTask 的结果：9 成功（data），0 网络错误，2 用户名或密码为空，3 用户名或密码错误
     */
    static class ScoreHandler extends Handler {
        ScoreFrag fragRef;

        ScoreHandler(ScoreFrag frag) {
            fragRef = frag;
        }

        @Override
        public void handleMessage(Message msg) {
            ScoreFrag frag = fragRef;
            frag.dismissDialog();
            if (frag.getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 9:
                    String data = msg.getData().getString("data");
                    try {
                        new GradeParser(data);
                    } catch (JSONException e) {
                        Toast.makeText(frag.getActivity(), "成绩返回数据异常", Toast.LENGTH_LONG).show();
                        break;
                    }
                    if (!frag.paused) {
                        frag.scoreCache.setScoreData(data);
                        frag.populatePages();
                        frag.offerGestureSetup();
                    }
                    break;
                case 0:
                    new AlertDialog.Builder(frag.getActivity())
                            .setTitle("提示")
                            .setMessage("网络错误，请检查设置")
                            .setPositiveButton("重试", new RetryClickListener(frag))
                            .setNegativeButton("取消", null)
                            .show();
                    break;
                case 3:
                    new AlertDialog.Builder(frag.getActivity())
                            .setTitle("提示")
                            .setMessage("用户名或密码错误，是否重新登录？")
                            .setPositiveButton("重新登录", new ReloginClickListener(this))
                            .setNegativeButton("取消", null)
                            .show();
                    break;
                case 2:
                    Toast.makeText(frag.getActivity(), "用户名或密码不能为空", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }
}
