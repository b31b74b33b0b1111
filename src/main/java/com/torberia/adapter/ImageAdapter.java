/*
 * Feeds a Gallery with an endless strip of images. getCount reports Integer.MAX_VALUE, and every
 * position is folded onto four slots and then onto the stored ImageAndText list. Items come either
 * from a JSON array string parsed by the first constructor or from a ready list passed to the
 * second. Both constructors size the cells from the screen and read the Gallery1 style attribute.
 * getView builds a new ImageView each time, asks getDrawable for the slot's picture and falls back
 * to a placeholder; ImageLoader's callback can swap in the real picture later.
 */
package com.torberia.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.torberia.assistant.DensityConversion;
import com.torberia.assistant.ImageLoader;
import com.torberia.assistant.ScreenSize;
import com.torberia.bus.main.R;
import com.torberia.news.ImageAndText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageAdapter extends BaseAdapter {

    private List<ImageAndText> resultList = new ArrayList<ImageAndText>();
    private String TAG = "ImageAdapter";
    private ImageLoader imageLoader = new ImageLoader();
    private Integer[] mImageIds = {
        R.drawable.news_main_test,R.drawable.news_main_test,R.drawable.news_main_test,R.drawable.news_main_test,R.drawable.news_main_test
    };

    public ImageAdapter(Context c, String info) {
        mContext = c;
        this.info = info;
        // The height is one third of the screen height minus 45 dp. If 45 dp converts to 90 px on
        // a 1280 px screen, height = (1280 - 90) / 3 = 396 and width = 396 / 3 * 4 = 528, then
        // capped at the screen width minus 20 dp.
        height = (ScreenSize.SCREENHEIGHT - DensityConversion.Dip_To_Px(45)) / 3;
        width = height/3*4;
        if(width>=ScreenSize.SCREENWIDTH -DensityConversion.Dip_To_Px(20)){
            width=ScreenSize.SCREENWIDTH -DensityConversion.Dip_To_Px(20);
        }
        // An empty string skips parsing and leaves the list empty, so every cell shows the
        // placeholder.
        if (!info.equals(""))
            getImageUrl();
        TypedArray a =
                mContext.obtainStyledAttributes(R.styleable.Gallery1);
        mGalleryItemBackground = 
                a.getResourceId(0, 0);
        // A TypedArray must be recycled after reading; if the attribute is missing, the default 0
        // is kept.
        a.recycle();
    }
    int height;
    int width;
    private String info;
    public ImageAdapter(Context c, List<ImageAndText> mList) {
        mContext = c;
        resultList=mList;
        // Here the height is two fifths of the screen height instead of one third; the width
        // follows the same 4:3 rule and cap.
        height = (ScreenSize.SCREENHEIGHT - DensityConversion.Dip_To_Px(45))*2/5;
        width = height/3*4;
        if(width>=ScreenSize.SCREENWIDTH -DensityConversion.Dip_To_Px(20)){
            width=ScreenSize.SCREENWIDTH -DensityConversion.Dip_To_Px(20);
        }
        TypedArray a =
                mContext.obtainStyledAttributes(R.styleable.Gallery1);
        mGalleryItemBackground = 
                a.getResourceId(0, 0);
        a.recycle();
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;//无穷大的循环
    }

    @Override
    public Object getItem(int position) {
        return position % 4;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Uses the first 4 entries; a shorter list wraps around its own size.
        int posi = position % 4;
        // Make an ImageView to show a picture
        ImageView imageView = new ImageView(mContext);

        Drawable drawable = null;
        if (resultList.size() > 0) {
            // Position 9 gives slot 1, and with a three-item list that is item 1 % 3 = 1; with two
            // items, slot 3 gives item 3 % 2 = 1.
            ImageAndText iat = resultList.get(posi % resultList.size()); 
            drawable = getDrawable(iat.getImageUrl(),iat.getImageSize(), imageView);
        }
        if (drawable == null) {
            drawable = mContext.getResources().getDrawable(R.drawable.news_main_test);
        }
        // Set an image for it
        imageView.setImageDrawable(drawable);// 显示图片
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // 设置显示比例类型
        imageView.setLayoutParams(new Gallery.LayoutParams(ScreenSize.SCREENWIDTH, height));
        return imageView;
    }

  private Context mContext;
  int mGalleryItemBackground;

    public void getImageUrl() {
        // Wraps the array text in an object under the key datas, so JSONObject can parse it and
        // getJSONArray can return the array.
        info = "{\"datas\":" + info + "}";
        ImageAndText tempItem;
        JSONArray arrayJson;
        
        try {
            arrayJson = new JSONObject(info).getJSONArray("datas");
            for (int i = 0; i < arrayJson.length(); i++) {

                tempItem = new ImageAndText();
                @SuppressWarnings("unused")
                String s;
                JSONObject tempJson = arrayJson.optJSONObject(i);

                tempItem.setText(tempJson.getString("title"));
                s = tempJson.getString("src");
                tempItem.setImageUrl(s);
                resultList.add(tempItem);
            }
        } catch (JSONException e) {
            // A missing title or src throws JSONException and ends the loop; items added before it
            // stay in the list.
            e.printStackTrace();
        }
    }

    public Drawable getDrawable(String imageUrl, long imageSize,final ImageView imageView) {
        if (imageUrl == null) {
            return null;
        }
        Drawable drawable = imageLoader.loadDrawable(imageUrl,
                mContext, imageSize, new ImageLoader.ImageCallBack() {

                    @Override
                    public void imageLoaded(Drawable imageDrawable,
                            String imageUrl) {
                         // The callback writes into the ImageView that getView created, replacing
                         // the placeholder when the image arrives.
                         imageView.setImageDrawable(imageDrawable);
                    }
                });
        return drawable;
    }

}
