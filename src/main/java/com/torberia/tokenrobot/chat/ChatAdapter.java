/*
 * Backs a list view with the chat history: each ChatReply in the shared list becomes one row, and
 * the user's outgoing messages and the robot's replies get different layouts. getItemViewType
 * turns a message's direction and code into one of seven view types. inflateItemView inflates the
 * matching layout only when no recycled row is passed in. getView then fills the time and message
 * text and hands list-style replies to a bind method, which fills up to three child rows through
 * ViewCache lookups and starts image loads whose results arrive through ImageCallback. Clicks go
 * through ItemClickListener, which stores a URL in pendingLink and opens it in
 * ProgressWebviewActivity.
 */
package com.torberia.tokenrobot.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberia.bus.main.R;
import com.torberia.campus_md.avatar.ImageInfo;
import com.torberia.reading.imageloader.ImageLoader;
import com.torberia.tokenrobot.model.ChatReply;
import com.torberia.tokenrobot.model.ChatReply.MessageDirection;
import com.torberia.tokenrobot.model.FlightInfo;
import com.torberia.tokenrobot.model.FoodInfo;
import com.torberia.tokenrobot.model.NewsInfo;
import com.torberia.tokenrobot.model.TrainInfo;
import com.torberia.bus.commen.ProgressWebviewActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ChatAdapter extends BaseAdapter {


    //消息编码
    private static final int CODE_TEXT = 100000;
    /**
     * Reply codes are matched against ChatReply.getCode() in three switches (getItemViewType,
     * getView and ItemClickListener.onClick), so a code added to one must be added to the others
     * to get a matching layout, binding and click behaviour.
     */
    private static final int CODE_LINK_TEXT = 200000;
    private static final int CODE_SENT = 111111;
    private static final int CODE_NEWS = 302000;
    private static final int CODE_TRAIN = 305000;
    private static final int CODE_FLIGHT = 306000;
    private static final int CODE_COOKMENU =308000;

    //上下文
    private Context context;

    //存储聊天记录
    private List<ChatReply> messages;
    // 用于加载item布局
    private LayoutInflater inflater;

    // 图标加载类
    private ImageLoader imageLoader = new ImageLoader();

    /**
     * Shared by every ItemClickListener of this adapter and assigned only in onClick; nothing
     * resets it, so it holds the last stored link until another click overwrites it.
     */
    private String pendingLink;

    /**
     * May be null; getView then leaves the avatar view as the layout inflated it.
     */
    private ImageInfo avatar; //传过来的用户头像

    //chatAdapter的初始化
    public ChatAdapter(Context context, List<ChatReply> messages, ImageInfo avatar){
        // Kept for the image loader calls and for the listeners, which start the web view activity
        // from it.
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Stored by reference, so messages the caller adds to this list show up once the list view
        // is told the data changed.
        this.messages = messages;
        this.avatar = avatar;
    }

    @Override
    public int getCount() {
        // One row per message.
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so a message's id changes if others are inserted ahead
        // of it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        ChatReply item = messages.get(position);
        //判断是用户还是机器人的消息
        if (item.getDirection() == MessageDirection.OUTPUT) {
            // Every outgoing message shares type 0, whatever its code.
            return 0;
        } else {
            // Robot replies map their code to types 1 to 6; for example CODE_NEWS gives 3, which
            // inflateItemView turns into the news layout. Any new type must stay below
            // getViewTypeCount and get a case in inflateItemView.
            int code = item.getCode();
            int type;
            switch (code) {
                case CODE_TEXT:
                    type = 1;
                    break;
                case CODE_LINK_TEXT:
                    type = 2;
                    break;
                case CODE_NEWS:
                    type = 3;
                    break;
                case CODE_TRAIN:
                    type = 4;
                    break;
                case CODE_FLIGHT:
                    type = 5;
                    break;
                case CODE_COOKMENU:
                    type = 6;
                    break;
                // Unknown codes fall back to the plain text type 1, so they get the text layout
                // and getView binds their message text as plain text.
                default:
                    type = 1;

            }
            return type;
        }
    }

    /**
     * The list view keeps one pool of recycled rows per type, so this must be one more than the
     * largest type returned (6).
     */
    @Override
    public int getViewTypeCount() {
        // 消息类型 0：用户  1:文本 2:带链接文本 3:新闻 4:列车 5:航班 6:菜谱
        return 7;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The message is read again on every bind, because a recycled row may have shown a
        // different message before.
        ChatReply item = messages.get(position);
        // A recycled row always comes from the same view type as this position, so its layout
        // already fits; a fresh one is inflated only when nothing is recycled.
        if (convertView == null){
            convertView = inflateItemView(position);
        }
        // Both the send and receive layouts must contain tv_time and tv_message; ViewCache keeps
        // these lookups in the row's tag, so later binds of a recycled row skip findViewById.
        TextView tv_time = ViewCache.findCachedView(convertView, R.id.tv_time);
        TextView tv_message = ViewCache.findCachedView(convertView, R.id.tv_message);
        tv_time.setText(item.getTimeText());

        // INPUT is a robot reply, bound by its code; any other direction is treated as the user's
        // own message.
        if (item.getDirection() == MessageDirection.INPUT){
            switch (item.getCode()){
                case CODE_TEXT:
                    // <br> markers are removed, not turned into line breaks: "a<br>b" shows as
                    // "ab".
                    tv_message.setText(item.getText().replace("<br>",""));
                    break;
                //LINK_TEXT
                case CODE_LINK_TEXT:{
                    // The listener is replaced on every bind, so a recycled row opens the link of
                    // the message it now shows; linkIndex 5 is not read by the link-text case in
                    // onClick, which takes the message's own URL.
                    tv_message.setOnClickListener(new ItemClickListener(context,position,5));
                    tv_message.setText(item.getText().replace("<br>",""));
                    // Blue and underlined so the text reads as a tappable link; only type-2 rows
                    // are styled, and they are only reused for type-2 messages.
                    tv_message.setTextColor(Color.rgb(0x00, 0x00, 0xff));
                    tv_message.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    break;
                }
                case CODE_NEWS:
                    // A fixed line replaces the reply text, and the results themselves appear in
                    // the child rows filled by bindNewsItems.
                    tv_message.setText("亲，已经帮您找到相关的新闻！");
                    bindNewsItems(item.getNewsList(),position,convertView);
                    break;
                case CODE_TRAIN:
                    tv_message.setText("亲，已经帮您找到列车信息！");
                    bindTrainItems(item.getTrainList(),position,convertView);
                    break;
                case CODE_FLIGHT:
                {
                    tv_message.setText("亲，已经帮您找到了相关的航班信息");
                    // bindFlightItems registers no click listeners, so flight rows do nothing when
                    // tapped.
                    bindFlightItems(item.getFlightList(),position,convertView);
                    break;
                }
                case CODE_COOKMENU:{
                    tv_message.setText("亲，已经帮您找到了相关的菜谱信息");
                    bindCookMenuItems(item.getFoodList(),position,convertView);
                    break;
                }
                // For unknown codes the message text is shown as plain text, since the default
                // type uses the plain text layout.
                default:
                    tv_message.setText(item.getText().replace("<br>",""));
                    break;
            }
        }
        //绑定用户的头像
        else{
            // Only the outgoing layout is expected to have user_avatar; the checks below log a
            // missing view or avatar and go on binding the text instead of failing.
            CircleImageView userAvatar = (CircleImageView) ViewCache.findCachedView(convertView, R.id.user_avatar);
            if(userAvatar == null){
                Log.d("chat_debug","userAvatar为null");
            }
            if(avatar == null){
                Log.d("chat_debug","avatar");
            }
            if(userAvatar != null && avatar != null) {
                userAvatar.setImageBitmap(avatar.getImage());
            }
            // Outgoing text gets the same <br> removal as robot text.
            tv_message.setText(item.getText().replace("<br>",""));
        }
        return convertView;
    }

    /**
     * Picks the layout from getItemViewType, so the cases here must match the types returned
     * there. Inflating with a null parent means the layout's root size params are not applied from
     * the list.
     */
    private View inflateItemView(int position){
        View convertView;
        switch (getItemViewType(position)) {
            case 0:  // 消息类型 0：用户  1:文本 2:带链接文本 3:新闻 4:列车 5:航班 6:菜谱
                convertView = inflater.inflate(R.layout.robot_item_chat_send_text, null);
                break;
            case 1:
                convertView = inflater.inflate(R.layout.robot_item_chat_received_text, null);
                break;
            case 2:
                convertView = inflater.inflate(R.layout.robot_item_chat_received_linktext, null);
                break;
            case 3:
                convertView = inflater.inflate(R.layout.robot_item_chat_received_news, null);
                break;
            case 4:
                convertView = inflater.inflate(R.layout.robot_item_chat_received_train, null);
                break;
            case 5:
                convertView = inflater.inflate(R.layout.robot_item_chat_received_flight, null);
                break;
            case 6:
                convertView = inflater.inflate(R.layout.robot_item_chat_received_cookmenu,null);
                break;
            default:
                convertView = inflater.inflate(R.layout.robot_item_chat_received_text, null);
                break;
        }
        return convertView;
    }

    /**
     * The loader may return a cached drawable at once, which is set as the background and clears
     * any earlier image source. Otherwise the callback later sets it as the image source.
     */
    public void loadImage(ImageLoader imgloader,String url, Context context,ImageView iv){
        // A non-null result is shown at once; when null, the ImageCallback built here for this
        // ImageView sets the image once loading ends.
        Drawable drawable = imgloader.loadBigImage(url,context, new ImageCallback(this,iv));
        if(drawable != null){
            // The image source is drawn on top of the background, so it is cleared first so that
            // an image left in a recycled view does not cover the new one.
            iv.setImageDrawable(null);
            iv.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Shows a header row (child0) and up to three result rows, chosen by list size. The header
     * gets linkIndex 4 and rows 1 to 3 get 0 to 2, which onClick uses as indexes into the news
     * list. With five items the default case runs and only items 0 to 2 are shown.
     */
    private void bindNewsItems(List<NewsInfo> newsList,int position,View convertView){
        int childNum = newsList.size();

        // All four bind methods look up the same ids, so every list-style layout must define
        // title_layout, child_layout1 to 3, News_Title11 to 32 and News_Pic1 to 3.
        RelativeLayout child0 = ViewCache.findCachedView(convertView,R.id.title_layout);
        LinearLayout child1 = ViewCache.findCachedView(convertView,R.id.child_layout1);
        LinearLayout child2 = ViewCache.findCachedView(convertView,R.id.child_layout2);
        LinearLayout child3 = ViewCache.findCachedView(convertView,R.id.child_layout3);

        TextView title_11 = ViewCache.findCachedView(convertView,R.id.News_Title11);
        TextView title_12 = ViewCache.findCachedView(convertView,R.id.News_Title12);
        TextView title_21 = ViewCache.findCachedView(convertView,R.id.News_Title21);
        TextView title_22 = ViewCache.findCachedView(convertView,R.id.News_Title22);
        TextView title_31 = ViewCache.findCachedView(convertView,R.id.News_Title31);
        TextView title_32 = ViewCache.findCachedView(convertView,R.id.News_Title32);

        ImageView pic1 = ViewCache.findCachedView(convertView,R.id.News_Pic1);
        ImageView pic2 = ViewCache.findCachedView(convertView,R.id.News_Pic2);
        ImageView pic3 = ViewCache.findCachedView(convertView,R.id.News_Pic3);

        // The count decides how many rows to fill; rows past the count are never read, so get()
        // stays within the list.
        switch (childNum){
            case 0:
                // With no items even the header is hidden, leaving only the fixed line in
                // tv_message.
                child0.setVisibility(View.GONE);
                child1.setVisibility(View.GONE);
                child2.setVisibility(View.GONE);
                child3.setVisibility(View.GONE);
                break;
            case 1:
                title_11.setText(newsList.get(0).getArticle());
                title_12.setText(newsList.get(0).getSource());
                loadImage(imageLoader,newsList.get(0).getIcon(),context, pic1);
                // Header click opens the first item's link cut at its first '#' (see onClick).
                child0.setOnClickListener(new ItemClickListener(context,position,4));
                child1.setOnClickListener(new ItemClickListener(context,position,0));
                child0.setVisibility(View.VISIBLE);
                child1.setVisibility(View.VISIBLE);
                // Unused rows are hidden on purpose: a recycled row may still show rows from an
                // earlier message that had more items.
                child2.setVisibility(View.GONE);
                child3.setVisibility(View.GONE);
                break;
            case 2:
                title_11.setText(newsList.get(0).getArticle());
                title_12.setText(newsList.get(0).getSource());
                title_21.setText(newsList.get(1).getArticle());
                title_22.setText(newsList.get(1).getSource());
                loadImage(imageLoader,newsList.get(0).getIcon(),context,pic1);
                loadImage(imageLoader,newsList.get(1).getIcon(),context,pic2);
                child0.setOnClickListener(new ItemClickListener(context,position,4));
                child1.setOnClickListener(new ItemClickListener(context,position,0));
                child2.setOnClickListener(new ItemClickListener(context,position,1));
                child0.setVisibility(View.VISIBLE);
                child1.setVisibility(View.VISIBLE);
                child2.setVisibility(View.VISIBLE);
                child3.setVisibility(View.GONE);
                break;
            // Three or more items: rows 1 to 3 show items 0 to 2 and anything after the third is
            // not shown.
            default:
                title_11.setText(newsList.get(0).getArticle());
                title_12.setText(newsList.get(0).getSource());
                title_21.setText(newsList.get(1).getArticle());
                title_22.setText(newsList.get(1).getSource());
                title_31.setText(newsList.get(2).getArticle());
                title_32.setText(newsList.get(2).getSource());
                child0.setOnClickListener(new ItemClickListener(context,position,4));
                child1.setOnClickListener(new ItemClickListener(context,position,0));
                child2.setOnClickListener(new ItemClickListener(context,position,1));
                child3.setOnClickListener(new ItemClickListener(context,position,2));
                loadImage(imageLoader,newsList.get(0).getIcon(),context,pic1);
                loadImage(imageLoader,newsList.get(1).getIcon(),context,pic2);
                loadImage(imageLoader,newsList.get(2).getIcon(),context,pic3);
                child0.setVisibility(View.VISIBLE);
                child1.setVisibility(View.VISIBLE);
                child2.setVisibility(View.VISIBLE);
                child3.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Same header-plus-three-rows scheme as bindNewsItems, with each row built from one train's
     * stations, times and number.
     */
    private void bindTrainItems(List<TrainInfo> trainList,int position,View convertView){
        int childNum = trainList.size();

        RelativeLayout child0 = ViewCache.findCachedView(convertView,R.id.title_layout);
        LinearLayout child1 = ViewCache.findCachedView(convertView,R.id.child_layout1);
        LinearLayout child2 = ViewCache.findCachedView(convertView,R.id.child_layout2);
        LinearLayout child3 = ViewCache.findCachedView(convertView,R.id.child_layout3);

        TextView title_11 = ViewCache.findCachedView(convertView,R.id.News_Title11);
        TextView title_12 = ViewCache.findCachedView(convertView,R.id.News_Title12);
        TextView title_21 = ViewCache.findCachedView(convertView,R.id.News_Title21);
        TextView title_22 = ViewCache.findCachedView(convertView,R.id.News_Title22);
        TextView title_31 = ViewCache.findCachedView(convertView,R.id.News_Title31);
        TextView title_32 = ViewCache.findCachedView(convertView,R.id.News_Title32);

        ImageView pic1 = ViewCache.findCachedView(convertView,R.id.News_Pic1);
        ImageView pic2 = ViewCache.findCachedView(convertView,R.id.News_Pic2);
        ImageView pic3 = ViewCache.findCachedView(convertView,R.id.News_Pic3);

        switch (childNum){
            case 0:
                child0.setVisibility(View.GONE);
                child1.setVisibility(View.GONE);
                child2.setVisibility(View.GONE);
                child3.setVisibility(View.GONE);
                break;
            case 1:
                // For start "A", terminal "B", times "08:00" and "10:00" and number "K1", the rows
                // read "A->B" and "08:00--10:00  [K1]".
                title_11.setText(trainList.get(0).getStart()+"->"+trainList.get(0).getTerminal());
                title_12.setText(trainList.get(0).getStartTime()+"--"+trainList.get(0).getEndTime()+"  ["+trainList.get(0).getTrainNum()+"]");
                loadImage(imageLoader,trainList.get(0).getIcon(),context,pic1);
                // Header uses linkIndex 4, so onClick opens the first train's link cut at its
                // first '&'.
                child0.setOnClickListener(new ItemClickListener(context,position,4));
                child1.setOnClickListener(new ItemClickListener(context,position,0));
                child0.setVisibility(View.VISIBLE);
                child1.setVisibility(View.VISIBLE);
                // Rows past the count are hidden so leftovers from a recycled row do not stay on
                // screen.
                child2.setVisibility(View.GONE);
                child3.setVisibility(View.GONE);
                break;
            case 2:
                title_11.setText(trainList.get(0).getStart()+"->"+trainList.get(0).getTerminal());
                title_12.setText(trainList.get(0).getStartTime()+"--"+trainList.get(0).getEndTime()+"  ["+trainList.get(0).getTrainNum()+"]");
                title_21.setText(trainList.get(1).getStart()+"->"+trainList.get(1).getTerminal());
                title_22.setText(trainList.get(1).getStartTime()+"--"+trainList.get(1).getEndTime()+"  ["+trainList.get(1).getTrainNum()+"]");
                loadImage(imageLoader,trainList.get(0).getIcon(),context,pic1);
                loadImage(imageLoader,trainList.get(1).getIcon(),context,pic2);
                child0.setOnClickListener(new ItemClickListener(context,position,4));
                child1.setOnClickListener(new ItemClickListener(context,position,0));
                child2.setOnClickListener(new ItemClickListener(context,position,1));
                child0.setVisibility(View.VISIBLE);
                child1.setVisibility(View.VISIBLE);
                child2.setVisibility(View.VISIBLE);
                child3.setVisibility(View.GONE);
                break;
            // Three or more trains fill all rows; trains after the third are not shown.
            default:
                title_11.setText(trainList.get(0).getStart()+"->"+trainList.get(0).getTerminal());
                title_12.setText(trainList.get(0).getStartTime()+"--"+trainList.get(0).getEndTime()+"  ["+trainList.get(0).getTrainNum()+"]");
                title_21.setText(trainList.get(1).getStart()+"->"+trainList.get(1).getTerminal());
                title_22.setText(trainList.get(1).getStartTime()+"--"+trainList.get(1).getEndTime()+"  ["+trainList.get(1).getTrainNum()+"]");
                title_31.setText(trainList.get(2).getStart()+"->"+trainList.get(2).getTerminal());
                title_32.setText(trainList.get(2).getStartTime()+"--"+trainList.get(2).getEndTime()+"  ["+trainList.get(2).getTrainNum()+"]");
                child0.setOnClickListener(new ItemClickListener(context,position,4));
                child1.setOnClickListener(new ItemClickListener(context,position,0));
                child2.setOnClickListener(new ItemClickListener(context,position,1));
                child3.setOnClickListener(new ItemClickListener(context,position,2));
                loadImage(imageLoader,trainList.get(0).getIcon(),context,pic1);
                loadImage(imageLoader,trainList.get(1).getIcon(),context,pic2);
                loadImage(imageLoader,trainList.get(2).getIcon(),context,pic3);
                child0.setVisibility(View.VISIBLE);
                child1.setVisibility(View.VISIBLE);
                child2.setVisibility(View.VISIBLE);
                child3.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Same row scheme as the other bind methods, but no click listeners are set, and onClick
     * stores nothing for CODE_FLIGHT either.
     */
    private void bindFlightItems(List<FlightInfo> flightList,int position,View convertView){
        int childNum = flightList.size();

        RelativeLayout child0 = ViewCache.findCachedView(convertView,R.id.title_layout);
        LinearLayout child1 = ViewCache.findCachedView(convertView,R.id.child_layout1);
        LinearLayout child2 = ViewCache.findCachedView(convertView,R.id.child_layout2);
        LinearLayout child3 = ViewCache.findCachedView(convertView,R.id.child_layout3);

        TextView title_11 = ViewCache.findCachedView(convertView,R.id.News_Title11);
        TextView title_12 = ViewCache.findCachedView(convertView,R.id.News_Title12);
        TextView title_21 = ViewCache.findCachedView(convertView,R.id.News_Title21);
        TextView title_22 = ViewCache.findCachedView(convertView,R.id.News_Title22);
        TextView title_31 = ViewCache.findCachedView(convertView,R.id.News_Title31);
        TextView title_32 = ViewCache.findCachedView(convertView,R.id.News_Title32);

        ImageView pic1 = ViewCache.findCachedView(convertView,R.id.News_Pic1);
        ImageView pic2 = ViewCache.findCachedView(convertView,R.id.News_Pic2);
        ImageView pic3 = ViewCache.findCachedView(convertView,R.id.News_Pic3);

        switch (childNum){
            case 0:
                child0.setVisibility(View.GONE);
                child1.setVisibility(View.GONE);
                child2.setVisibility(View.GONE);
                child3.setVisibility(View.GONE);
                break;
            case 1:
                title_11.setText(flightList.get(0).getFlight());
                // For start "09:00" and end "11:30" the second line reads "09:00--11:30".
                title_12.setText(flightList.get(0).getStartTime()+"--"+flightList.get(0).getEndTime());
                loadImage(imageLoader,flightList.get(0).getIcon(),context,pic1);
                child0.setVisibility(View.VISIBLE);
                child1.setVisibility(View.VISIBLE);
                // Rows past the count are hidden for the same recycling reason as in
                // bindNewsItems.
                child2.setVisibility(View.GONE);
                child3.setVisibility(View.GONE);
                break;
            case 2:
                title_11.setText(flightList.get(0).getFlight());
                title_12.setText(flightList.get(0).getStartTime()+"--"+flightList.get(0).getEndTime());
                title_21.setText(flightList.get(1).getFlight());
                title_22.setText(flightList.get(1).getStartTime()+"--"+flightList.get(1).getEndTime());
                loadImage(imageLoader,flightList.get(0).getIcon(),context,pic1);
                loadImage(imageLoader,flightList.get(1).getIcon(),context,pic2);
                child0.setVisibility(View.VISIBLE);
                child1.setVisibility(View.VISIBLE);
                child2.setVisibility(View.VISIBLE);
                child3.setVisibility(View.GONE);
                break;
            // Three or more flights fill all rows; flights after the third are not shown.
            default:
                title_11.setText(flightList.get(0).getFlight());
                title_12.setText(flightList.get(0).getStartTime()+"--"+flightList.get(0).getEndTime());
                title_21.setText(flightList.get(1).getFlight());
                title_22.setText(flightList.get(1).getStartTime()+"--"+flightList.get(1).getEndTime());
                title_31.setText(flightList.get(2).getFlight());
                title_32.setText(flightList.get(2).getStartTime()+"--"+flightList.get(2).getEndTime());
                loadImage(imageLoader,flightList.get(0).getIcon(),context,pic1);
                loadImage(imageLoader,flightList.get(1).getIcon(),context,pic2);
                loadImage(imageLoader,flightList.get(2).getIcon(),context,pic3);
                child0.setVisibility(View.VISIBLE);
                child1.setVisibility(View.VISIBLE);
                child2.setVisibility(View.VISIBLE);
                child3.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Same header-plus-three-rows scheme, each row showing a dish's name over its info text.
     */
    private void bindCookMenuItems(List<FoodInfo> foodList,int position,View convertView){
        int childNum = foodList.size();

        RelativeLayout child0 = ViewCache.findCachedView(convertView,R.id.title_layout);
        LinearLayout child1 = ViewCache.findCachedView(convertView,R.id.child_layout1);
        LinearLayout child2 = ViewCache.findCachedView(convertView,R.id.child_layout2);
        LinearLayout child3 = ViewCache.findCachedView(convertView,R.id.child_layout3);

        TextView title_11 = ViewCache.findCachedView(convertView,R.id.News_Title11);
        TextView title_12 = ViewCache.findCachedView(convertView,R.id.News_Title12);
        TextView title_21 = ViewCache.findCachedView(convertView,R.id.News_Title21);
        TextView title_22 = ViewCache.findCachedView(convertView,R.id.News_Title22);
        TextView title_31 = ViewCache.findCachedView(convertView,R.id.News_Title31);
        TextView title_32 = ViewCache.findCachedView(convertView,R.id.News_Title32);

        ImageView pic1 = ViewCache.findCachedView(convertView,R.id.News_Pic1);
        ImageView pic2 = ViewCache.findCachedView(convertView,R.id.News_Pic2);
        ImageView pic3 = ViewCache.findCachedView(convertView,R.id.News_Pic3);

        switch (childNum){
            case 0:
                child0.setVisibility(View.GONE);
                child1.setVisibility(View.GONE);
                child2.setVisibility(View.GONE);
                child3.setVisibility(View.GONE);
                break;
            case 1:
                title_11.setText(foodList.get(0).getName());
                title_12.setText(foodList.get(0).getInfo());
                loadImage(imageLoader,foodList.get(0).getIcon(),context, pic1);
                // Header uses linkIndex 4, so onClick opens the first dish's link cut at its first
                // '&'.
                child0.setOnClickListener(new ItemClickListener(context,position,4));
                child1.setOnClickListener(new ItemClickListener(context,position,0));
                child0.setVisibility(View.VISIBLE);
                child1.setVisibility(View.VISIBLE);
                // Rows past the count are hidden so a recycled row does not keep earlier dishes.
                child2.setVisibility(View.GONE);
                child3.setVisibility(View.GONE);
                break;
            case 2:
                title_11.setText(foodList.get(0).getName());
                title_12.setText(foodList.get(0).getInfo());
                title_21.setText(foodList.get(1).getName());
                title_22.setText(foodList.get(1).getInfo());
                loadImage(imageLoader,foodList.get(0).getIcon(),context,pic1);
                loadImage(imageLoader,foodList.get(1).getIcon(),context,pic2);
                child0.setOnClickListener(new ItemClickListener(context,position,4));
                child1.setOnClickListener(new ItemClickListener(context,position,0));
                child2.setOnClickListener(new ItemClickListener(context,position,1));
                child0.setVisibility(View.VISIBLE);
                child1.setVisibility(View.VISIBLE);
                child2.setVisibility(View.VISIBLE);
                child3.setVisibility(View.GONE);
                break;
            // Three or more dishes fill all rows; dishes after the third are not shown.
            default:
                title_11.setText(foodList.get(0).getName());
                title_12.setText(foodList.get(0).getInfo());
                title_21.setText(foodList.get(1).getName());
                title_22.setText(foodList.get(1).getInfo());
                title_31.setText(foodList.get(2).getName());
                title_32.setText(foodList.get(2).getInfo());
                child0.setOnClickListener(new ItemClickListener(context,position,4));
                child1.setOnClickListener(new ItemClickListener(context,position,0));
                child2.setOnClickListener(new ItemClickListener(context,position,1));
                child3.setOnClickListener(new ItemClickListener(context,position,2));
                loadImage(imageLoader,foodList.get(0).getIcon(),context,pic1);
                loadImage(imageLoader,foodList.get(1).getIcon(),context,pic2);
                loadImage(imageLoader,foodList.get(2).getIcon(),context,pic3);
                child0.setVisibility(View.VISIBLE);
                child1.setVisibility(View.VISIBLE);
                child2.setVisibility(View.VISIBLE);
                child3.setVisibility(View.VISIBLE);
                break;
        }
    }
    //响应事件的监听
    private class ItemClickListener implements View.OnClickListener{
        /**
         * Used to start the web view activity.
         */
        private Context context;
        /**
         * 0 to 2 pick that item of the reply's list, 4 means the header row, and 5 is passed for
         * link text.
         */
        private int linkIndex;
        /**
         * The message is looked up by this position when the click happens, not when the listener
         * was made.
         */
        private int position;

        public ItemClickListener(Context context,int position,int linkIndex){
            this.context = context;
            this.position = position;
            this.linkIndex = linkIndex;
        }

        @Override
        public void onClick(View v) {
            // The code chooses how the URL is found; every case only writes pendingLink, and
            // opening it is done once after the switch.
            switch (messages.get(position).getCode()){
                case CODE_TEXT:
                    // Nothing is stored, so the check below sees whatever pendingLink already
                    // held.
                    break;

                case CODE_LINK_TEXT:
                    // Link-text replies carry their URL on the message itself, so linkIndex is not
                    // needed.
                    pendingLink = messages.get(position).getUrl();
                    break;

                case CODE_NEWS:
                    // The header opens the first item's detail URL up to its first '#': "p#q"
                    // gives "p", and a URL with no '#' is used whole.
                    if(linkIndex == 4){
                        String url = messages.get(position).getNewsList().get(0).getDetailUrl().toString();
                        String newsUrl[] = url.split("#");
                        pendingLink = newsUrl[0];
                    }else {
                        // Rows exist only for items that were bound, so linkIndex 0 to 2 is within
                        // the list at bind time.
                        pendingLink = messages.get(position).getNewsList().get(linkIndex).getDetailUrl().toString();
                    }
                    break;

                case CODE_TRAIN:
                    if(linkIndex == 4 ){
                        String url = messages.get(position).getTrainList().get(0).getDetailUrl().toString();
                        // The header cuts the first train's URL at its first '&': "p&q" gives "p".
                        String trainurl[] = url.split("&");
                        pendingLink = trainurl[0];
                    }else {
                        pendingLink = messages.get(position).getTrainList().get(linkIndex).getDetailUrl().toString();
                    }
                    break;

                case CODE_FLIGHT:
                    // Flight replies store no link.
                    break;

                case CODE_COOKMENU:
                    if(linkIndex == 4 ){
                        String url = messages.get(position).getFoodList().get(0).getDetailUrl().toString();
                        // Same cut at the first '&' as the train header, applied to the first
                        // dish's URL.
                        String foodurl[] = url.split("&");
                        pendingLink = foodurl[0];
                    }else {
                        pendingLink = messages.get(position).getFoodList().get(linkIndex).getDetailUrl().toString();
                    }
                    break;
                default:
                    break;
            }

            // pendingLink is null only until a link has been stored; after that, a click whose
            // case stores nothing still opens the last stored link.
            if (pendingLink != null){

                Intent intent = new Intent(context,ProgressWebviewActivity.class);
                // The URL is passed under the extra key "link", which ProgressWebviewActivity must
                // read with the same key.
                intent.putExtra("link",pendingLink);
                context.startActivity(intent);
            }
        }
    }
}
