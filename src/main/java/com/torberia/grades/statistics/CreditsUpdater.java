package com.torberia.grades.statistics;

import android.content.Context;
import android.net.Uri;

import com.torberia.bus.commen.ApiRequest;
import com.torberia.mainlogin.StuInfo;
import com.torberia.mainlogin.StuInfoStore;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 在子线程中从服务器获取学分统计并缓存，结果在该线程中回调。
 */
public class CreditsUpdater
{
	public static final int ERR_NOT_LOGIN = 1;
	public static final int ERR_NETWORK = 2;
	public static final int ERR_SERVER = 3;

	public interface CreditsUpdateListener
	{
		void updateSuccess(RankSummary rankSummary, List<CreditItem> items);

		void updateFail(int errCode, String msg);
	}

	public static void update(Context context, final CreditsUpdateListener listener)
	{
		final Context appContext = context.getApplicationContext();
		new Thread()
		{
			@Override
			public void run()
			{
				StuInfo stuInfo = new StuInfoStore(appContext).getStuInfo();
				if (stuInfo == null)
				{
					listener.updateFail(ERR_NOT_LOGIN, "请先登录");
					return;
				}
				String result = new ApiRequest("jwc", "credits",
						"sno=" + Uri.encode(stuInfo.getSno()) + "&pwd=" + Uri.encode(stuInfo.getJwcPwd())).request(true);
				if (result == null)
				{
					listener.updateFail(ERR_NETWORK, "网络错误，请检查网络");
					return;
				}
				try
				{
					JSONObject json = new JSONObject(result);
					if (json.getInt("status") != 200)
					{
						listener.updateFail(ERR_SERVER, json.optString("msg", "服务器错误"));
						return;
					}
					CreditsLoader loader = new CreditsLoader(appContext);
					loader.save(json.getJSONObject("data").toString());
					List<CreditItem> items = loader.loadCreditItems();
					if (items == null)
					{
						listener.updateFail(ERR_SERVER, "数据格式错误");
						return;
					}
					listener.updateSuccess(loader.loadRankSummary(), items);
				} catch (JSONException e)
				{
					listener.updateFail(ERR_SERVER, "数据格式错误");
				}
			}
		}.start();
	}
}
