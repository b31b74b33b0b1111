/*
 * Shows ImageAndText items two cells to a row, each cell with an image and a caption, and opens a
 * details screen when a cell is tapped. getView fills the left cell from entry 2n and the right
 * cell from 2n+1 when that entry exists; otherwise it hides the right cell. Images are loaded
 * through ImageLoader. Each ImageView is tagged with its url before loading, and when a load
 * finishes CallBack searches the ListView for a view that still carries that url. This way, a row
 * recycled for another item does not get the wrong picture.
 */
package com.torberia.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torberia.assistant.DensityConversion;
import com.torberia.assistant.ImageLoader;
import com.torberia.assistant.ScreenSize;
import com.torberia.bus.main.R;
import com.torberia.news.ImageAndText;
import com.torberia.news.News_details_activity;

import java.util.List;

public class ImageAndTextDoubleListAdapter extends BaseAdapter implements
        View.OnClickListener {
    private Context context;
    private ListView listView;
    private String imageUrl;
    private long imageSize;
    int remainder;
    int temp;
    private ImageLoader imageLoader = new ImageLoader();
    private Display display;
    private String screenWide;
    private List<ImageAndText> imageAndTexts;
    public ImageAndTextDoubleListAdapter(Context context,
            List<ImageAndText> imageAndTexts, ListView listView) {
        this.context = context;
        this.imageAndTexts = imageAndTexts;
        this.listView = listView;
    }

    @Override
    public int getCount() {
        remainder = imageAndTexts.size()%2;
        // Rounds half the size up, so 7 items give 3 + 1 = 4 rows.
        return (imageAndTexts.size() / 2 + remainder);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.news_renwu_item, null);
            holder.img1 = (ImageView) convertView.findViewById(R.id.image1);
            holder.img2 = (ImageView) convertView.findViewById(R.id.image2);
            holder.text1 = (TextView) convertView.findViewById(R.id.text1);
            holder.text2 = (TextView) convertView.findViewById(R.id.text2);
            holder.layout1 = (LinearLayout) convertView
                    .findViewById(R.id.itemlayout1);
            holder.layout2 = (LinearLayout) convertView
                    .findViewById(R.id.itemlayout2);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        /**
         * 按屏幕宽度设置图片尺寸
         */
       SetViewWithDrawable(holder.img1);

        // 设置图片 ！！
        ImageAndText item1 = imageAndTexts.get(position * 2); 
        // imageUrl and imageSize are fields reused as scratch values for each cell in turn.
        imageUrl = item1.getImageUrl();
        imageSize = item1.getImageSize();
         // The tag must be set before loadDrawable is called, because CallBack finds the target
         // view by this url.
         holder.img1.setTag(imageUrl);
        String item1Text = item1.getText();
        Drawable item1drawable = imageLoader.loadDrawable(
        		imageUrl, context,
                imageSize,new CallBack());
        
               
        // When loadDrawable returns null, the placeholder is shown, and CallBack can replace it
        // later.
        if (item1drawable==null){
           holder.img1.setImageResource(R.drawable.i3);
        }else {
        holder.img1.setImageDrawable(item1drawable);
        }
        holder.text1.setText(item1Text);
        // onClick reads the ImageAndText back from the tapped layout's tag to get its ID.
        holder.layout1.setTag(item1);
        holder.layout1.setOnClickListener(this);
        // When there is no second item, the recycled right cell is hidden.
        if (position * 2 + 1 < imageAndTexts.size()) {
            holder.layout2.setVisibility(View.VISIBLE);

            SetViewWithDrawable(holder.img2);
            ImageAndText item2 = imageAndTexts.get(position * 2 + 1);
        	imageUrl = item2.getImageUrl();
            imageSize = item2.getImageSize();
            holder.img2.setTag(imageUrl);
            String item2Text = item2.getText();
            Drawable item2drawable = imageLoader.loadDrawable(
            		imageUrl, context,
                    imageSize,new CallBack());
            
                   
            if (item2drawable==null){
               holder.img2.setImageResource(R.drawable.i3);
            }else {
            holder.img2.setImageDrawable(item2drawable);
            }
            holder.text2.setText(item2Text);
            holder.layout2.setTag(item2);
            holder.layout2.setOnClickListener(this);
        } else {
            // The right cell is hidden because a recycled row may still hold the previous right
            // cell's content.
            holder.layout2.setVisibility(View.INVISIBLE);
            holder.layout2.setTag(null);
            // Clearing the url tag means a still-pending load for the old item finds no view and
            // is dropped.
            holder.img2.setTag(null);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView img1;
        TextView text1;
        LinearLayout layout1;

        ImageView img2;
        TextView text2;
        LinearLayout layout2;
    }

    public void SetViewWithDrawable(ImageView imgView) {
        ViewGroup.LayoutParams lp = imgView.getLayoutParams();
        // The width is half the screen width minus 30 dp, and the height is 3/4 of it: if the
        // screen is 720 px and 30 dp is 60 px, width = 300 and height = 300 / 4 * 3 = 225.
        lp.width = ScreenSize.SCREENWIDTH / 2
                - DensityConversion.Dip_To_Px(30);
        lp.height = lp.width / 4 * 3;
        imgView.setLayoutParams(lp);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(context, News_details_activity.class);
        intent.putExtra("column", 5);
        // The tag is the ImageAndText set during binding; only the two cell layouts have this
        // listener.
        intent.putExtra("id", ((ImageAndText) v.getTag()).getID());
        context.startActivity(intent);
    }
   // 图片加载完成后，按url标签找到对应的ImageView并显示
    class CallBack implements ImageLoader.ImageCallBack{

        @Override
        public void imageLoaded(Drawable imageDrawable, String imageUrl) {
            ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
            // The view is null when no visible image still carries this url, for example after
            // scrolling or reuse, and the drawable is then not shown. A null drawable is also
            // skipped, so the placeholder stays.
            if (imageViewByTag != null&&imageDrawable!=null) {
            	imageViewByTag.setImageDrawable(imageDrawable);
            }
        }
        
    }
}
