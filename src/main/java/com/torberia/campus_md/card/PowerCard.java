/*
 * Builds the home-screen electricity card, showing today's use and remaining power for the bound
 * dorm meter. The meter string from PowerCache is split on '*' and its third field is the dorm
 * name. refresh shows cached meter detail when present and otherwise starts PowerLoadTask;
 * onDismiss re-reads the meter and, if one is bound, always starts a new load, whose success
 * caches the detail and redraws through showMeter.
 */
package com.torberia.campus_md.card;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torberia.bus.main.R;
import com.torberia.campus_md.utils.BusCard;
import com.torberia.campus_md.utils.ClickCallback;
import com.torberia.power.PowerCache;
import com.torberia.power.model.ElectricApi;
import com.torberia.power.model.MeterDetail;

public class PowerCard implements ClickCallback {
    public BusCard cardView;
    private TextView dormView;
    private TextView dayConsumeView;
    private TextView leftView;
    private View.OnClickListener clickListener;

    private Context context;
    private PowerCache powerRepo;
    private String meterInfo;

    public PowerCard(Context context, LayoutInflater layoutInflater, View.OnClickListener clickListener) {
        cardView = (BusCard) layoutInflater.inflate(R.layout.card_power, null);
        cardView.cardType = '5';
        this.clickListener = clickListener;
        cardView.setOnClickListener(clickListener);
        this.context = context;
        dormView = (TextView) cardView.findViewById(R.id.card_power_dorm);
        dayConsumeView = (TextView) cardView.findViewById(R.id.card_power_day_consume);
        leftView = (TextView) cardView.findViewById(R.id.card_power_left);

        powerRepo = new PowerCache(context);
        // Read once here; refresh uses this value, while onDismiss reads it again so a newly bound
        // dorm is picked up.
        meterInfo = powerRepo.getMeter();
        refresh();
    }

    public void refresh() {
        MeterDetail detail = powerRepo.getPowerDetail();
        if (meterInfo == null || meterInfo.equals("")) {
            dayConsumeView.setText("未能获取到宿舍信息");
            // 提示绑定宿舍信息
            leftView.setText("请先绑定宿舍");
            dormView.setText("电费查询");
        } else {
            // For example, a*b*D101 splits into three fields and gives D101; with fewer than three
            // fields dorm stays null.
            String[] meters = meterInfo.split("\\*");
            String dorm = null;
            if (meters.length >= 3) {
                dorm = meters[2];
            }
            if (detail == null) {
                dormView.setText(dorm);
                dayConsumeView.setText("获取电费数据中......");
                leftView.setText("");
                // 加载电费数据
                new PowerLoadTask().execute(meterInfo);
            } else {
                // 显示宿舍信息和电费数据
                showMeter(detail, meterInfo);
                // After drawing the cached data, onDismiss starts a fresh load, so the cache is
                // shown first and then replaced.
                onDismiss();
            }
        }
    }

    private void showMeter(MeterDetail detail, String meters) {
        dayConsumeView.setText(String.format("今日用电 %s 度", detail.today));
        leftView.setText(String.format("剩余电量 %s 度", detail.left));
        Log.d("xyz", "meter:"+meters);

        // Without a meter string only the figures are updated and the dorm label keeps its old
        // text.
        if (meters == null || meters.equals("")) {
            // 未绑定宿舍
            return;
        }
        String[] info = meters.split("\\*");
        if (info.length >= 3) {
            dormView.setText(info[2]);
        }
    }

    @Override
    public void onDismiss() {
        meterInfo = powerRepo.getMeter();

        if (meterInfo == null || meterInfo.equals("")) {
            // 未绑定宿舍信息
            dayConsumeView.setText("未能获取到宿舍信息");
            // 提示绑定宿舍信息
            leftView.setText("请先绑定宿舍");
            dormView.setText("电费查询");

        } else {
            // 已经绑定宿舍信息
            // 自动获取电费信息
            new PowerLoadTask().execute(meterInfo);
        }

    }

    @Override
    public void onViewClick(View view) {

    }

    private class PowerLoadTask extends AsyncTask<String, Integer, MeterDetail> {
        private String meterInfo;

        @Override
        protected void onPostExecute(MeterDetail ret) {
            handleResult(ret);
        }

        protected MeterDetail fetch(String... arg) {
            // Saved in this task's own field, which hides the outer meterInfo, so showMeter
            // receives the meter that this load used.
            meterInfo = arg[0];
            return ElectricApi.getMeterDetail(meterInfo);
        }

        protected void handleResult(MeterDetail ret) {
            // A null detail means the request failed; the cache is left as it was and only the
            // day-use line changes.
            if (ret != null) {
                // 获取成功 缓存数据和并显示到界面
                powerRepo.setPowerDetailJson(ret.toString());
                showMeter(ret, meterInfo);
            } else {
                // 获取失败
                dayConsumeView.setText("电费数据获取失败... ");
            }
        }

        @Override
        protected MeterDetail doInBackground(String... params) {
            return fetch(params);
        }
    }
}
