/*
 * Shows a list of texts with matching asset images, two items per row in a list view. getCount
 * turns the item count into a row count, and getView maps row p to items 2p and 2p+1. Each row
 * reuses its child views through a holder stored in the row's tag. Each image is decoded from the
 * asset manager, and its view's height is set so the image keeps its aspect ratio at a width of
 * half the screen minus 30 pixels; the screen width is read from a string resource.
 */
package com.torberia.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberia.bus.main.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class News_renwu_Adapter extends BaseAdapter implements View.OnClickListener{

	private Context context;
	/**
	 * Image asset names, read with the same index as textList, so it needs an entry for every text
	 * index that getView reaches.
	 */
	private List<String> imgList;
	private List<String> textList;
	private AssetManager assetManager;
	private String screenWide;		
	int temp,oddRemainder;
	private String path;
	private Display display;

	public News_renwu_Adapter(Context context,List<String> imgList,List<String> textList,AssetManager assetManager)
	{
		
		this.context=context;
		this.imgList=imgList;
		this.textList=textList;
		this.assetManager=assetManager;
	}

	@Override
	public int getCount() {
		// Rows are half the text count rounded up: 5 texts give 5/2 + 1 = 3 rows, 4 texts give 2,
		// and an empty list gives 0.
		oddRemainder = textList.size()%2;
		return (textList.size()/2+oddRemainder);
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.news_renwu_item, null); 		
			viewHolder.img1 = (ImageView) convertView.findViewById(R.id.image1);
			viewHolder.img2 = (ImageView) convertView.findViewById(R.id.image2);
			viewHolder.text1 = (TextView) convertView.findViewById(R.id.text1);		
			viewHolder.text2 = (TextView) convertView.findViewById(R.id.text2);
			
			viewHolder.layout1 = (LinearLayout) convertView.findViewById(R.id.itemlayout1);
			viewHolder.layout2 = (LinearLayout) convertView.findViewById(R.id.itemlayout2);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		String item1Text ="";
		String item2Text ="";
		Bitmap item1bmp =null;//开始设置为空，这点用于空指针判断
		Bitmap item2bmp =null;
	
        // A full row holds two items. When the count is odd, the last row arrives here with 2p+1
        // equal to the size (e.g. size 5, row 2) and fills only the left slot. The right slot then
        // gets empty text and a null bitmap, so a recycled row does not keep its old item.
        if(position*2+1 < textList.size()){
        	item1Text =textList.get(position*2);
        	item2Text =textList.get(position*2+1);
        	item1bmp = getBitmap(position*2);
        	item2bmp = getBitmap(position*2+1);
        }else if (position*2+1 == textList.size())
        {
        	item1Text =textList.get(position*2);
        	item2Text= "";
        	item1bmp = getBitmap(position*2);
        	item2bmp = null;
        }
 
        if(item1Text!=null){
		  	viewHolder.text1.setText(item1Text);		
		  	viewHolder.layout1.setOnClickListener(this);
		  	viewHolder.layout1.setTag(item1Text);	  	
		  	SetViewWithBitmap(viewHolder.img1,item1bmp);
		  
		}
		if(item2Text!=null ){
			viewHolder.text2.setText(item2Text);
		  	viewHolder.layout2.setOnClickListener(this);
		  	viewHolder.layout2.setTag(item2Text);
		  	SetViewWithBitmap(viewHolder.img2,item2bmp);
		}
	
		
		return convertView;
	}
	/**
	 * Opens the asset named by imgList at this index and decodes it. Returns null if opening
	 * fails, and the stream is closed either way.
	 */
	private Bitmap getBitmap(int position){	
		InputStream is=null;
		try {
			path = "image/"+imgList.get(position);
			is=assetManager.open(imgList.get(position));
			return BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			e.getStackTrace();
		} finally {
			if(is!=null){try{is.close();}catch(IOException e){}}
		}
		return null;		
	}
	public void SetViewWithBitmap(ImageView imgView,Bitmap bmp){
			if(bmp!=null){
				
		        int width = bmp.getWidth(); //获取资源位图的宽 
		        int height = bmp.getHeight(); //获取资源位图的高 
		     
		        ViewGroup.LayoutParams lp = imgView.getLayoutParams();
		        screenWide = context.getString(R.string.widthPixels);
		        // Target width: e.g. a widthPixels value of 720 gives 720/2 - 30 = 330, so a
		        // 200x300 bitmap gets height 300*330/200 = 495. Multiplying before dividing keeps
		        // the integer result within one pixel.
		        int temp = Integer.parseInt(screenWide)/2-30;
		         
		        lp.height = height*temp/width;
		        imgView.setLayoutParams(lp);
		        imgView.setImageBitmap(bmp);		  		
			}else{
				imgView.setImageBitmap(null);
			}
	   
	   }
	
	class ViewHolder{
		ImageView img1;
		ImageView img2;
		
		TextView text1;
		TextView text2;
		
		LinearLayout layout1;
		LinearLayout layout2;
	}

	@Override
	public void onClick(View v) {
	}

	

}
