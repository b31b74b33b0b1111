/*
 * Receives the worker's Message on the activity's thread and turns its what code into UI. Code 1
 * copies the reply from activity.queryThread into courseJson, then either shows a toast or passes
 * the reply to handleTeacherList. Codes -1, 0 and -2 close the progress dialog and show an error
 * toast. Code 3 and any other value fall to default, which leaves the dialog open.
 */
package com.torberia.extraapps.teacherclass;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

// Define a new Handler to receive messages.
class TeacherHandler extends Handler {
	final JwcTeacherActivity activity;

	TeacherHandler(final JwcTeacherActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			activity.courseJson = "";
			activity.courseJson = activity.queryThread.getResponse();
			// A wrong-credential reply is checked first and leaves before the print and the other
			// checks.
			if (activity.courseJson.contains("wrong name or password!")) {
				activity.dismissDialog();
				Toast.makeText(activity.getApplicationContext(),
						"亲是不是改了账号密码呢？重新登录试试吧", Toast.LENGTH_LONG).show();
				break;
			}
			System.out.println("thread()得到的courseJson:" + activity.courseJson);
			activity.dismissDialog();

			// "没有该老师" gives a not-found toast, and only a reply containing "cdetail1" is parsed as
			// timetable data. Any other reply, even one the thread accepted as code 1, gets the
			// check-network toast.
			if (activity.courseJson.contains("没有该老师")) {
				Toast.makeText(activity.getApplicationContext(),
						"本学期搜不到这个老师的课呢，换个老师试试吧", Toast.LENGTH_LONG)
						.show();
			} else if (activity.courseJson.contains("cdetail1")) {
				activity.handleTeacherList();
			} else {
				Toast.makeText(activity.getApplicationContext(), "请检查网络",
						Toast.LENGTH_LONG).show();
			}
			break;

		case -1:
			activity.dismissDialog();
			Toast.makeText(activity.getApplicationContext(), "教师查课服务出错",
					Toast.LENGTH_LONG).show();
			break;
		case 0:
			activity.dismissDialog();
			Toast.makeText(activity.getApplicationContext(), "教师查课出现异常",
					Toast.LENGTH_LONG).show();
			break;
		case -2:
			activity.dismissDialog();

			Toast.makeText(activity.getApplicationContext(), "教师查课网络无响应",
					Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}
}
