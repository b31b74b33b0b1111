/*
 * Shows one item and its replies. onCreate parses the item id from the "ID" string extra and
 * starts two Goods_Detail_Thread instances: type 1 for the item and type 2 for the reply list.
 * Both answer through the static handler, which routes on the bundle's "type" key and treats any
 * other type as an image result. Tapping the image link starts a thread built from the image path.
 * Returning from the reply form with request and result code 0 reloads only the reply list, and
 * since 0 is also Activity.RESULT_CANCELED, leaving that form with Back reloads it too.
 */
package com.torberia.goods;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torberia.adapter.Goods_Detail_Adapter;
import com.torberia.bus.main.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Goods_Detail_Activity extends Activity {
	TextView tittleView = null;
	TextView typeView = null;
	TextView classifyView = null;
	TextView placeView = null;
	TextView timeView = null;
	TextView detailView = null;
	TextView phoneView = null;
	TextView imageFlag = null;
	ImageView imageView = null;
	ListView detailList = null;
	TextView replayView = null;
	Bitmap bitmap = null;
	String imagePath = null;
	int index = -1;

	/**
	 * handler对象
	 */
	public static Handler handler = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_detail);
		// 获取intent数据
		index = Integer.parseInt(getIntent().getStringExtra("ID"));
		// 获取所有必要的控件
		tittleView = (TextView) findViewById(R.id.tittle);
		typeView = (TextView) findViewById(R.id.type);
		classifyView = (TextView) findViewById(R.id.classify);
		placeView = (TextView) findViewById(R.id.place);
		timeView = (TextView) findViewById(R.id.time);
		detailView = (TextView) findViewById(R.id.detail);
		phoneView = (TextView) findViewById(R.id.phone);
		imageFlag = (TextView) findViewById(R.id.imageFlag);
		imageView = (ImageView) findViewById(R.id.imageview);
		detailList = (ListView) findViewById(R.id.listDetail);
		replayView = (TextView) findViewById(R.id.replyFlag);
		Toast.makeText(Goods_Detail_Activity.this, "正在努力为您加载数据……", Toast.LENGTH_SHORT).show();
		// 获取物品详情和回复列表数据
		new Goods_Detail_Thread(1, index).start(); // 获取数据属性
		// The type 1 and type 2 requests run on separate threads, so their messages can reach the
		// handler in either order.
		new Goods_Detail_Thread(2, index).start(); // 获取回复列表数据

		// 定义handler响应事件
		handler = new Handler() {
			public void handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				// Type 1 carries the item, type 2 the reply list, and any other value an image
				// result.
				if (bundle.getInt("type") == 1) {
					if (bundle.getBoolean("isEmpty"))
						Toast.makeText(Goods_Detail_Activity.this, "该信息已经删除！", Toast.LENGTH_LONG).show();
					else {
						// isEmpty is false only when the detail JSON was not null, so swDetail is
						// present in this branch.
						Goods_SW_Data sw = (Goods_SW_Data) bundle.getSerializable("swDetail");
						setData(sw);
					}
				} else if (bundle.getInt("type") == 2) {
					if (bundle.getBoolean("isEmpty")) {
						replayView.setText("该信息没有回复内容");
					} else {
						ArrayList<HashMap<String, String>> listData = (ArrayList<HashMap<String, String>>) bundle
								.getSerializable("arraytList");
						replayView.setText("以下的该信息的回复内容");
						// A new adapter is built for each reply message, so a reload after
						// replying replaces the old rows.
						Goods_Detail_Adapter sAdapter = new Goods_Detail_Adapter(Goods_Detail_Activity.this, listData);
						detailList.setAdapter(sAdapter);
					}
				} else {
					// Image threads never set select_type, so they post -1 and reach this branch;
					// an empty result shows the bundled "no" drawable instead.
					if (bundle.getBoolean("isEmpty")) {
						bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no);
						imageView.setImageBitmap(bitmap);
					} else {
						bitmap = (Bitmap) bundle.getParcelable("image");
						imageView.setImageBitmap(bitmap);
					}
				}
			}
		};

	}

	// 数据返回刷新事件
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 判断是否为回复添加页面
		if (requestCode == 0 && resultCode == 0) {
			// 刷新评论的列表
			new Goods_Detail_Thread(2, index).start();
		}
	}

	// 绑定数据
	private void setData(Goods_SW_Data sw) {
		if (sw != null) {
			tittleView.setText(sw.getName());
			typeView.setText(sw.getFlag());
			placeView.setText(sw.getAddrname());
			classifyView.setText(sw.getClasname());
			detailView.setText(sw.getInfor());
			phoneView.setText(sw.getPhone());
			// getTime() must not be null here, because toString is called on it.
			timeView.setText(sw.getTime().toString());
			// 处理图片链接
			if (sw.getImagflag()) {
				imageFlag.setText(Html.fromHtml("<u>点击查看图片</u>"));
				// Trims the stored image path and drops its first character before the path is
				// used for the download; an image string that is empty after trimming throws here.
				imagePath = sw.getImage().trim().substring(1);
				imageFlag.setClickable(true);
			} else {
				imageFlag.setText("没有图片");
				// With no image, the image view is hidden and the link cannot be tapped.
				imageView.setVisibility(View.INVISIBLE);
				imageFlag.setClickable(false);
			}
		}
	}

	/**
	 * 点击加载图片
	 * 
	 * @param view
	 */
	public void GET_image(View view) {

		imageView.setVisibility(View.VISIBLE);
		// Disabling the link after the first tap stops repeated taps from starting more download
		// threads.
		imageFlag.setClickable(false);
		Toast.makeText(Goods_Detail_Activity.this, "正在努力为您加载图片……", Toast.LENGTH_SHORT).show();

		Goods_Detail_Thread task = new Goods_Detail_Thread(imagePath);
		task.start();

	}

	/**
	 * 跳转到回复添加页面
	 * 
	 * @param view
	 */
	public void ADD_reply(View view) {
		Intent intent = new Intent(Goods_Detail_Activity.this, Goods_AddReply_Activity.class);
		// The id is sent as an int extra, which the reply form reads with getIntExtra, while this
		// screen received it as a string.
		intent.putExtra("ID", (index));
		Log.v("index", "intent before" + index);
		// Request code 0 is the value onActivityResult checks before it reloads the replies.
		startActivityForResult(intent, 0);
	}

	private void getDetailList(int infor_id) {
	}
}
