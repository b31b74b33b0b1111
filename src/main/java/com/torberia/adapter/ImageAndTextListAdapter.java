package com.torberia.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torberia.assistant.ImageLoader;
import com.torberia.bus.main.R;
import com.torberia.news.ImageAndText;

import java.util.List;

/**
 * One news item per row: its image on the left and its title; clicks are handled by the list.
 */
public class ImageAndTextListAdapter extends BaseAdapter {
    private Context context;
    private ListView listView;
    private ImageLoader imageLoader = new ImageLoader();
    private List<ImageAndText> imageAndTexts;

    public ImageAndTextListAdapter(Context context,
            List<ImageAndText> imageAndTexts, ListView listView) {
        this.context = context;
        this.imageAndTexts = imageAndTexts;
        this.listView = listView;
    }

    @Override
    public int getCount() {
        return imageAndTexts.size();
    }

    @Override
    public Object getItem(int position) {
        return imageAndTexts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.news_list_item, null);
            holder.img = (ImageView) convertView.findViewById(R.id.news_list_image);
            holder.text = (TextView) convertView.findViewById(R.id.news_list_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageAndText item = imageAndTexts.get(position);
        String imageUrl = item.getImageUrl();
        // 按url标签在加载完成后找到对应的ImageView
        holder.img.setTag(imageUrl);
        Drawable drawable = imageLoader.loadDrawable(imageUrl, context,
                item.getImageSize(), new CallBack());
        if (drawable == null) {
            holder.img.setImageResource(R.drawable.i3);
        } else {
            holder.img.setImageDrawable(drawable);
        }
        holder.text.setText(item.getText());
        return convertView;
    }

    class ViewHolder {
        ImageView img;
        TextView text;
    }

    // 图片加载完成后，按url标签找到对应的ImageView并显示
    class CallBack implements ImageLoader.ImageCallBack {

        @Override
        public void imageLoaded(Drawable imageDrawable, String imageUrl) {
            ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
            if (imageViewByTag != null && imageDrawable != null) {
                imageViewByTag.setImageDrawable(imageDrawable);
            }
        }
    }
}
