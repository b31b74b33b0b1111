/*
 * Dialog button handler that moves 1.X custom courses into the new schedule when the network is
 * up. Each merged course map becomes a query string and goes out on its own ScheduleAddThread,
 * which reports to fragment.cacheHandler. Without a network it shows the network dialog and keeps
 * the stored data, so the upload can be offered again later.
 */
package com.torberia.schedule;

import android.content.DialogInterface;
import android.widget.Toast;

import com.torberia.bus.commen.ApiRequest;
import com.torberia.schedule.data.ScheduleAddThread;

import java.util.Map;

class CustomCourseUploadListener implements DialogInterface.OnClickListener {

    final ScheduleHomeFragment fragment;

    CustomCourseUploadListener(ScheduleHomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (ApiRequest.isNetworkAvailable(fragment.context)) {
            for (Map<String, String> map : fragment.courseUploader.getMergedCourseList()) {
                fragment.showLoading("正在上传……");
                fragment.addThread = new ScheduleAddThread(fragment.context, fragment.cacheHandler, fragment.toQueryString(map));
                fragment.addThread.start();
            }
            // The stored 1.X data is cleared as soon as the threads are started, without waiting
            // for their results.
            fragment.scheduleStorage.setCourse("");
            Toast.makeText(fragment.context, "已将您1.X版本的自定义课表添加到新的课表，但依然存在失败的可能，见谅", Toast.LENGTH_SHORT).show();
            fragment.refreshCourses();
        } else {
            ApiRequest.showNetworkDialog(fragment.context);
            Toast.makeText(fragment.context, "下次进入课表,可重新上传1.X版本的自定义课表", Toast.LENGTH_SHORT).show();
        }
    }
}
