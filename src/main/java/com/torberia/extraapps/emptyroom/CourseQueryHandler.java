/*
 * Runs on the main thread and turns the query thread's result code into UI feedback. Codes -2, -1
 * and 0 close the progress dialog and show an error toast. Code 1 reads the response text and
 * checks it for known error phrases. If the response holds a Details section and the activity is
 * not paused, the handler has the activity build the weekly table.
 */
package com.torberia.extraapps.emptyroom;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class CourseQueryHandler extends Handler
{
	final Jwc_Zixishi_Activty activity;


	CourseQueryHandler(Jwc_Zixishi_Activty activity)
	{
		this.activity = activity;
	}


	@Override
	public void handleMessage(Message msg)
	{
		try
		{
			switch(msg.what)
			{
				case -2:
					activity.dismissDialog();
					Toast.makeText(activity.getApplicationContext(), "自习室课表网络无响应,待会再试试吧", Toast.LENGTH_LONG).show();
					break;

				case -1:
					activity.dismissDialog();
					Toast.makeText(activity.getApplicationContext(), "自习室课表服务出错", Toast.LENGTH_LONG).show();
					break;

				case 0:
					activity.dismissDialog();
					Toast.makeText(activity.getApplicationContext(), "自习室课表查询出现异常", Toast.LENGTH_LONG).show();
					break;

				case 1:
					activity.courseJson = ""; // 清空这个JSON
					activity.courseJson = activity.queryThread.getResponse(); // 获得教务网返回的课表JSON文本
					// Every outcome below dismisses the dialog, so no progress spinner is left
					// open whichever toast follows.
					if(activity.courseJson.contains("wrong name or password!"))
					{
						activity.dismissDialog();
						Toast.makeText(activity.getApplicationContext(), "亲是不是改了账号密码呢？重新登录试试吧", Toast.LENGTH_LONG).show();
					}
					else
					{
						System.out.println("thread()得到的courseJson:" + activity.courseJson);
						activity.dismissDialog();
						if(activity.courseJson.contains("没有该老师"))
							Toast.makeText(activity.getApplicationContext(), "本学期搜不到这个老师的课呢，换个老师试试吧", Toast.LENGTH_LONG).show();
						else if(activity.courseJson.contains("Details")) // 代表查询到课程
						{
							// The paused flag is set in onPause, so a result arriving after the
							// user left the screen is dropped without building fragments.
							if(activity.paused == false)
								// 如果查询时没有退出该Activity
							{
								activity.showCourseTable(); // 显示课程表信息
							}
						}
						else
						// 查询过程出现错误
						{
							Toast.makeText(activity.getApplicationContext(), "自习室课表查询出错，请检查网络", Toast.LENGTH_LONG)
							.show();
						}
					}
					break;

			}

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
