/*
 * Shows one news article. onCreate reads the column and article id from the launching intent,
 * styles the title bar by column, and starts a background fetch while a waiting layout is on
 * screen. If the fetch returns content, successHandler walks the article's HTML, turning text runs
 * into TextViews and img tags into ImageViews that load scaled thumbnails, then puts the filled
 * scroll view on screen. If the content is null, errorHandler shows a toast and an empty layout
 * instead. The view fields set in onCreate must be in place before either handler runs, and
 * imageWidth and imageHeight bound every image.
 */
package com.torberia.news;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.umeng.analytics.MobclickAgent;
import com.torberia.assistant.BackButtonListener;
import com.torberia.assistant.DensityConversion;
import com.torberia.assistant.ImageLoader;
import com.torberia.assistant.ScreenSize;
import com.torberia.bus.main.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class News_details_activity extends SherlockActivity{
	
	private Intent intent;
	private int column;
	private int id;
	private TextView dateTextView;
	private ScrollView sv;
	private TextView counterTextView;
	private TextView sourceTextView;
	private TextView newsTitleTextView;
	private ActionBar actionBar;
	private ImageView backBtn;
	private RelativeLayout relaLayout;
	private TableLayout tableLayout;
	private TextView titleText;
	private View contentView;
	private TableLayout layout;
	private News_details details;
	private ImageLoader imageLoader = new ImageLoader();
	/**
	 * Field initializers run when the activity object is built, so ScreenSize.SCREENWIDTH must
	 * already hold the screen width then. The image box is that width less 80dp. imageHeight keeps
	 * 4:3 with integer division done first: a width of 1000 gives 1000/4*3 = 750, and 1001 also
	 * gives 750.
	 */
	private int imageWidth = ScreenSize.SCREENWIDTH - DensityConversion.Dip_To_Px(80);
	private int imageHeight = imageWidth/4*3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MobclickAgent.onError(this);
		MobclickAgent.updateOnlineConfig(this);
		
		intent = getIntent();
		// Missing extras give column 0, which is the first case of changeTitleStyle, and id 1.
		column = intent.getIntExtra("column", 0);
		id = intent.getIntExtra("id", 1);
		
		// The waiting layout stays on screen while contentView is inflated detached; successHandler
		// swaps the scroll view in later.
		setContentView(R.layout.news_waiting);
		// Because the article body is not yet attached to the window, the views inside it are
		// looked up through contentView rather than through the activity.
		contentView =  getLayoutInflater().inflate(R.layout.news_details,null);
		actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.news_title);
		relaLayout = (RelativeLayout)findViewById(R.id.title_layout);
		tableLayout = (TableLayout)contentView.findViewById(R.id.newstitle_layout);
		titleText = (TextView)findViewById(R.id.title_txt);
		// changeTitleStyle writes to relaLayout, tableLayout and titleText, so it must come after
		// all three are looked up.
		changeTitleStyle(column);
		backBtn = (ImageView)findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new BackButtonListener(this));
		newsTitleTextView = (TextView)contentView.findViewById(R.id.newstitle_txt);
		sourceTextView = (TextView)contentView.findViewById(R.id.source_txt);
		dateTextView = (TextView)contentView.findViewById(R.id.date_txt);
		counterTextView = (TextView)contentView.findViewById(R.id.counter_txt);
		
		GetDetails();
	}
	
	/**
	 * Fetches on a worker thread. Both handlers are created on the UI thread, so their
	 * handleMessage runs there. A null content routes to errorHandler, anything else to
	 * successHandler.
	 */
	public void GetDetails(){
		
		new Thread(new Runnable(){
		
			public void run(){
				Looper.prepare();
				// details is written here on the worker thread and read by successHandler on the
				// UI thread, after the message below is sent.
				details = News_GetDetails.getDetails(News_details_activity.this,id);
				if(details.getContent() == null)
					errorHandler.sendEmptyMessage(0);
				else
					successHandler.sendEmptyMessage(0);
				}}).start();
		}
	
	/**
	 * Clears the waiting layout by putting an empty full-size LinearLayout in its place, after the
	 * network-error toast.
	 */
	private Handler errorHandler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			Toast.makeText(News_details_activity.this, "网络异常", Toast.LENGTH_LONG).show();
			LinearLayout layout = new LinearLayout(News_details_activity.this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
			layout.setLayoutParams(params);
			News_details_activity.this.setContentView(layout);
		}
	};

	/**
	 * content is shared by handleMessage and mReplace. ShowText and ShowImage add views to the
	 * activity's layout field, which handleMessage sets before it calls either of them.
	 */
	private Handler successHandler = new Handler(){
		
		private StringBuffer content;

		public void handleMessage(Message msg){
			super.handleMessage(msg);
			
			// i is a scratch index below, and each use assigns it before reading it.
			int i = id;
			newsTitleTextView.setText(details.getTitle());
			sourceTextView.setText("来源："+details.getSource());
			dateTextView.setText("发布时间："+details.getTime());
			counterTextView.setText("点击量："+details.getClickCounter());
			
			content = new StringBuffer(details.getContent());
			sv = (ScrollView)contentView.findViewById(R.id.scrollview);
			
			//表格布局作为容器，容纳文字和图片控件
			layout = (TableLayout)contentView.findViewById(R.id.content_layout);
			
			int startIndex ;//标签起始位置
			int endIndex;//标签结束位置
			
			StringBuffer textString = new StringBuffer();
			
			/*=====================将转义字符替换======================*/
			mReplace("&ldquo;","“");
			// "&lt;" and "&gt;" are left here and turned into "<" and ">" only in ShowText, so
			// they are never taken for tag bounds below.
			mReplace("&rdquo;","”");
			mReplace("&mdash;","—");
			mReplace("&hellip;","…");
			mReplace("&lsquo;","‘");
			mReplace("&rsquo;","’");
			mReplace("&nbsp;"," ");
			mReplace("&middot;","•");
			// This replacement runs last, so "&amp;ldquo;" ends as the literal text "&ldquo;"
			// rather than a quote mark.
			mReplace("&amp;","&");
			/*=========================================================*/
			
			while(!content.toString().equals("")){
				
				// Each pass handles the first tag in content. Text before an img tag is shown
				// first, and the tag itself, from the first < to the first >, is deleted at the
				// end of the pass. Text before other tags stays at the front, so it builds up
				// until an image or the end flushes it.
				startIndex = content.indexOf("<");
				endIndex = content.indexOf(">");
				// With no > left, or > as the very first character, whatever remains is shown as
				// one last text block and parsing stops.
				if(endIndex == -1||endIndex == 0){
					ShowText(content);
					break;
				}
				// A tag counts as an image when the first "img" in content starts one or two
				// characters after the first <, as in "<img ..." or "< img ...".
				if((content.indexOf("img")==startIndex+1)||(content.indexOf("img")==startIndex+2)){

						// Text before the image becomes its own TextView so that document order is
						// kept. content is then cut so the tag starts at 0, and endIndex shifts by
						// the same amount: a tag at 12..40 becomes 0..28.
						String s = content.subSequence(0,startIndex).toString();
						textString.append(s);
						if(textString.length()>0){
							ShowText(textString);
							content.delete(0,startIndex);
							endIndex = endIndex - startIndex;
							startIndex = 0;
							i = textString.lastIndexOf("\r\n");
							if(i>=0)
								textString.delete(i, i + 2);
						}
						// The path runs from "/UpLoads" (or "/uploads") inside the tag up to three
						// characters before the >, which cuts off an ending such as `" /`. For
						// example, <img src="/uploads/a/b c.jpg" /> gives t = "/uploads/a/b
						// c.jpg".
						i = content.substring(0,endIndex).indexOf("/UpLoads");
						if(i<0)
							i = content.substring(0,endIndex).indexOf("/uploads");
						if(i>=0){
							String t = content.substring(i, endIndex-3).toString();
							// Only the file name is URL-encoded, so the slashes of the directory
							// stay intact. URLEncoder writes spaces as "+", so those are changed
							// to "%20": "b c.jpg" becomes "b%20c.jpg".
							String imageUrl = t.substring(t.lastIndexOf("/")+1);
							t = t.substring(0,t.lastIndexOf("/")+1);
							try {
								imageUrl=URLEncoder.encode(imageUrl, "UTF-8");
								imageUrl=imageUrl.replaceAll("\\+", "%20"); 
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							imageUrl = EndWithJPG(imageUrl);
							// The thumbnail request carries the site path, the encoded name and
							// the 4:3 box size as width and height parameters.
							imageUrl = "http://server.campus-news.example:9250/thumbnail?url=http://www.campus-news.example"+t+imageUrl
									+"&width="+Integer.toString(imageWidth)+"&height="+Integer.toString(imageHeight);
							ShowImage(imageUrl);
						}
						// Emptying the buffer here means the next image starts from no pending
						// text.
						textString.setLength(0);
				}
				// The \r\n is inserted just after the closing paragraph tag, and the delete below
				// removes only the tag, so the paragraph end becomes a line break in the text that
				// follows.
				if((content.indexOf("</P>")==startIndex)||(content.indexOf("</p>")==startIndex)){
					if(textString.length()==0){
						content.insert(endIndex+1,"\r\n");
					}
					textString.setLength(0);
				}
				content.delete(startIndex,endIndex+1);
			}
			// The filled scroll view takes over from the waiting layout only after every text and
			// image block has been added.
			News_details_activity.this.setContentView(sv);
		}
		
		public void ShowText(StringBuffer textString){
			//分离出的文字放在文本框内
			TextView tv = new TextView(News_details_activity.this);
			tv.setText(textString.toString().replace("&lt;","<").replace("&gt;",">"));
			tv.setTextSize(17f);
			tv.setTextColor(Color.BLACK);
			tv.setGravity(Gravity.LEFT);
			// Adds 3dp of extra spacing between lines and keeps the line-height multiplier at 1.
			tv.setLineSpacing(DensityConversion.Dip_To_Px(3), 1);
			android.widget.TableLayout.LayoutParams tvParams = new android.widget.TableLayout.LayoutParams(android.widget.TableLayout.LayoutParams.MATCH_PARENT,android.widget.TableLayout.LayoutParams.WRAP_CONTENT);
			tv.setLayoutParams(tvParams);
			tvParams = (android.widget.TableLayout.LayoutParams)tv.getLayoutParams();
			//设置tv的margin属性，四个参数分别是左、上、右、下
			tvParams.setMargins(DensityConversion.Dip_To_Px(20), 0, DensityConversion.Dip_To_Px(20), 0);
			tv.setLayoutParams(tvParams);
			layout.addView(tv);
			//将textview添加到TableLayout中
		}
		
		public void ShowImage(String imageUrl){
			
			int margin = DensityConversion.Dip_To_Px(20);

			final ImageView iv = new ImageView(News_details_activity.this);
			android.util.Log.e("News_details_activity bbbbbbbb","here");
			// If loadDrawable hands back a drawable at once, it is shown right away; otherwise the
			// i3 placeholder is shown. When the callback fires, it sets the loaded image and sizes
			// the view.
			Drawable drawable = imageLoader.loadDrawable(imageUrl, News_details_activity.this ,0, new ImageLoader.ImageCallBack(){
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					iv.setImageDrawable(imageDrawable);
					iv.setScaleType(ImageView.ScaleType.MATRIX);
					android.widget.TableLayout.LayoutParams ivParams = new android.widget.TableLayout.LayoutParams();
					// A portrait image gets the box turned on its side. With a 1000 by 750 box it
					// is at most 750 wide and 1000 high; any other image is at most 1000 wide and
					// 750 high.
					if(imageDrawable.getIntrinsicWidth()<imageDrawable.getIntrinsicHeight()){
						iv.setMaxWidth(imageHeight);
						iv.setMaxHeight(imageWidth);
						ivParams = new android.widget.TableLayout.LayoutParams(imageHeight,imageWidth);
						android.util.Log.e("News_details_activity aaaaaaaaa","here");
					}else{
						iv.setMaxWidth(imageWidth);
						iv.setMaxHeight(imageHeight);
						ivParams = new android.widget.TableLayout.LayoutParams(imageWidth,imageHeight);
					}
					iv.setAdjustViewBounds(true);
					iv.setLayoutParams(ivParams);
				}
			}); 
			if (drawable == null)
				iv.setImageResource(R.drawable.i3);
			else 
				iv.setImageDrawable(drawable);
			// The view is added at once, so its place among the TextViews follows document order
			// even when the bitmap arrives later.
			layout.addView(iv);
			//将imageView添加到layout中
		}
		
		// Every search restarts at index 0, so s2 must not contain s1. None of the pairs used
		// above do.
		public void mReplace(String s1,String s2){
			int t1 = content.indexOf(s1);
			int len = s1.length();
			while (t1>=0){
				content.replace(t1,t1+len,s2);
				t1 = content.indexOf(s1);
			}
		}
		
	};
    /**
     * Maps columns 0 to 5 to a section title and a matching background. The background is set on
     * both the title bar layout and the article header; any other value leaves all three
     * unchanged.
     */
    public void changeTitleStyle(int flag){
                     
           switch(flag){
            case 0:
                     titleText.setText("综合新闻");
                     relaLayout.setBackgroundResource(R.drawable.news_zhxw_title_color);
                     tableLayout.setBackgroundResource(R.drawable.news_zhxw_title_color);
                     break;
            case 1:
                     titleText.setText("微报道");
                     relaLayout.setBackgroundResource(R.drawable.news_wbd_title_color);
                     tableLayout.setBackgroundResource(R.drawable.news_wbd_title_color);
                     break;
            case 2:
                     titleText.setText("校园生活");
                     relaLayout.setBackgroundResource(R.drawable.news_xysh_title_color);
                     tableLayout.setBackgroundResource(R.drawable.news_xysh_title_color);
                     break;
            case 3:
                     titleText.setText("记者在线");
                     relaLayout.setBackgroundResource(R.drawable.news_jzzx_title_color);
                     tableLayout.setBackgroundResource(R.drawable.news_jzzx_title_color);
                     break;
            case 4:
                     titleText.setText("深度");
                     relaLayout.setBackgroundResource(R.drawable.news_shendu_title_color);
                     tableLayout.setBackgroundResource(R.drawable.news_shendu_title_color);
                     break;
            case 5:
                     titleText.setText("人物");
                     relaLayout.setBackgroundResource(R.drawable.news_renwu_title_color);
                     tableLayout.setBackgroundResource(R.drawable.news_renwu_title_color);
                     break;
            default:
                     break;
            }
    }

	@Override
	public void onResume() {
		super.onResume();
		// Starts the analytics session, which onPause closes.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Lowercases the name and, unless it already ends in ".jpg", cuts it just after the last
	 * ".jpg", or failing that the last ".png". For example, "PIC.JPG%3F1" becomes "pic.jpg", while
	 * a name with neither ending is returned only lowercased.
	 */
	public String EndWithJPG(String imageurl){
		String url = imageurl.toLowerCase();
		try {
			if(!url.endsWith(".jpg")){
				if(url.contains(".jpg"))
					url = url.subSequence(0, url.lastIndexOf(".jpg")).toString()+".jpg";
				else if(url.contains(".png"))
					url = url.subSequence(0, url.lastIndexOf(".png")).toString()+".png";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}
}
