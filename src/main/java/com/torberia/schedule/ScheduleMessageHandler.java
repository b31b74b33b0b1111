package com.torberia.schedule;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.lang.ref.WeakReference;

/**
 * 日视图的课表请求结果处理，状态码同 ScheduleConnectThread：0 服务器异常，1 未知错误，2 网络断开，
 * 5 用户名或密码错误，6 获取成功（缓存并显示）
 */
class ScheduleMessageHandler extends Handler {

    final WeakReference<ScheduleDayViewFragment> fragmentRef;

    ScheduleMessageHandler(ScheduleDayViewFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
        ScheduleDayViewFragment fragment = fragmentRef.get();
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        fragment.dismissLoadingDialog();
        switch (msg.what) {
            case 0:
                Toast.makeText(fragment.getActivity(), "网络异常，课表获取失败！", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(fragment.getActivity(), "课表加载异常！", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(fragment.getActivity(), "网络异常，设置网络！", Toast.LENGTH_SHORT).show();
                break;
            case 5:
                Toast.makeText(fragment.getActivity(), "用户名或密码错误,请重新登录", Toast.LENGTH_SHORT).show();
                break;
            case 6:
                if (!fragment.paused) {
                    String courseData = msg.getData().getString("courseData");
                    fragment.cache.setCourseData(courseData);
                    fragment.renderCourses(courseData);
                }
                break;
        }
    }
}
