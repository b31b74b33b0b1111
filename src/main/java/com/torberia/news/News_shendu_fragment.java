/*
 * Shows a fixed list of five sample items, each an image URL with a caption, in a ListView through
 * ImageAndTextListAdapter, and fills the list each time the view is created. Alongside, it
 * declares a SimpleAdapter.ViewBinder that sizes and fills an ImageView when it is given a Bitmap.
 */
package com.torberia.news;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.torberia.adapter.ImageAndTextListAdapter;
import com.torberia.bus.main.R;

import java.util.ArrayList;
import java.util.List;

public class News_shendu_fragment extends Fragment {
    private List<ImageAndText> dataList = new ArrayList<ImageAndText>();
    private ListView list;
    private ImageAndTextListAdapter adapter;
	/**
	 * Sample entries; text1 and text4 share a URL, and all five share the caption.
	 */
	private ImageAndText text1 = new ImageAndText("http://images.cnblogs.com/logo_small.gif", "dsf");
	private ImageAndText text2 = new ImageAndText("http://cache.soso.com/30d/img/web/logo.gif", "dsf");
	private ImageAndText text3 = new ImageAndText("http://www.baidu.com/img/baidu_logo.gif", "dsf");
	private ImageAndText text4 = new ImageAndText("http://images.cnblogs.com/logo_small.gif", "dsf");
	private ImageAndText text5 = new ImageAndText("www.baidu.com/img/baidu_logo.gif", "dsf");
	
    @Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
    	View v = inflater.inflate(R.layout.news_shendu, container, false);
    	
    	// Since dataList is a field, it is emptied first so that recreating the view does not
    	// add these five items again on top of those already there.
    	dataList.clear();
    	dataList.add(text1);
    	dataList.add(text2);
    	dataList.add(text3);
    	dataList.add(text4);
    	dataList.add(text5);
    	list = (ListView) v.findViewById(R.id.news_shendu_list);
    	// The activity serves as the adapter's context, and the ListView is passed alongside the
    	// data.
    	adapter = new ImageAndTextListAdapter(this.getActivity(), dataList,list);
        list.setAdapter(adapter);
        
    	return v;
    }
    
    /**
     * Returning true tells SimpleAdapter that the view is bound; returning false, for any view
     * that is not an ImageView or any data that is not a Bitmap, leaves SimpleAdapter to do its
     * default binding.
     */
    private class ListViewBinder implements SimpleAdapter.ViewBinder {  
        public boolean setViewValue(View view, Object data, String textRepresentation) {
          boolean bind = false; 
          if (view instanceof ImageView && data instanceof Bitmap) {  
              ImageView iv = (ImageView) view;
              ViewGroup.LayoutParams lp = iv.getLayoutParams();

              // Fixes the image at 100 pixels high and 75 wide; the params are changed in place
              // and then set again so that the view takes up the new size.
              lp.height = 100;
              lp.width = 75;
              
              Bitmap bm = (Bitmap) data;
              iv.setLayoutParams(lp);
              iv.setImageBitmap(bm);
              bind = true;
          } else {
        	  bind = false;
          } 
         return bind;  
      }
    }   
}
