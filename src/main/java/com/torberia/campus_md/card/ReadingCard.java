/*
 * Builds the home-screen reading card, which shows four news titles and cycles through three
 * cached lists (recommended, notices and reads), two pages each. onDismiss, called by the
 * constructor and by the refresh icon, shows the current page from ReadingPrefs, advances
 * pageIndex through 0 to 5, and when the next page begins a new list starts ReadingRefreshTask on
 * a plain thread to refresh that list's cache before it is shown. loadPage parses the cached JSON
 * into readingList, and onViewClick opens the tapped item or the reading home screen.
 */
package com.torberia.campus_md.card;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.torberia.bus.main.R;
import com.torberia.campus_md.utils.BusCard;
import com.torberia.campus_md.utils.ClickCallback;
import com.torberia.reading.ReadingDetailActivity;
import com.torberia.reading.ReadingHomeActivity;
import com.torberia.reading.model.NewsItem;
import com.torberia.reading.model.NewsListResponse;
import com.torberia.reading.imageloader.ReadingApi;
import com.torberia.reading.imageloader.ReadingPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ReadingCard implements ClickCallback {
    private static final int MODE_0 = 0;
    private static final int MODE_1 = 1;
    private static final int MODE_2 = 2;
    private TextView titleView1;
    private TextView titleView2;
    private TextView titleView3;
    private TextView titleView4;
    private ImageView arrowRightView;
    private ImageView freshIcon;
    public BusCard cardView;
    private View.OnClickListener clickListener;
    private ReadingPrefs readingPrefs;
    private Context context;

    private int pageIndex = 0;
    private List<NewsItem> readingList = new ArrayList<NewsItem>(4);

    public ReadingCard(Context context, LayoutInflater inflater, View.OnClickListener listener) {
        cardView = (BusCard) inflater.inflate(R.layout.card_reading, null);
        titleView1 = (TextView) cardView.findViewById(R.id.reading_title_1);
        titleView2 = (TextView) cardView.findViewById(R.id.reading_title_2);
        titleView3 = (TextView) cardView.findViewById(R.id.reading_title_3);
        titleView4 = (TextView) cardView.findViewById(R.id.reading_title_4);
        arrowRightView = (ImageView) cardView.findViewById(R.id.reading_arr_right);
        freshIcon = (ImageView) cardView.findViewById(R.id.card_icon_fresh);

        // All clickable views carry the tag "6", matching the card type, and share the listener
        // passed in.
        freshIcon.setTag("6");
        cardView.setTag("6");

        titleView1.setTag("6");
        titleView2.setTag("6");
        titleView3.setTag("6");
        titleView4.setTag("6");
        cardView.cardType = '6';
        clickListener = listener;
        this.context = context;
        cardView.setOnClickListener(clickListener);
        titleView1.setOnClickListener(clickListener);
        titleView2.setOnClickListener(clickListener);
        titleView3.setOnClickListener(clickListener);
        titleView4.setOnClickListener(clickListener);
        freshIcon.setOnClickListener(clickListener);

        readingPrefs = new ReadingPrefs(this.context);
        // The first call shows page 0 and leaves pageIndex at 1, which is odd, so no refresh
        // starts yet.
        onDismiss();
    }

    @Override
    public void onDismiss() {
        // Pages 0 and 1 read the recommended list, 2 and 3 the notices, 4 and 5 the read list; the
        // same cache is read for both pages of a pair.
        switch (pageIndex) {
            case 0:
            case 1:
                // 先显示缓存的新闻
                loadPage(readingPrefs.getRecommendList(), pageIndex);
                break;
            case 2:
            case 3:
                loadPage(readingPrefs.getNoticeList(), pageIndex);
                break;
            case 4:
            case 5:
                loadPage(readingPrefs.getReadList(), pageIndex);
                break;
        }
        pageIndex++;
        if (pageIndex >= 6)
            pageIndex = 0;
        // An even index means the next call starts a new list, so its cache is refreshed now:
        // after page 1 the index becomes 2 and list 1 (notices) is fetched, and after page 5 it
        // wraps to 0 and list 0 is fetched.
        if (pageIndex % 2 == 0) {

            // 开启一个刷新后台进程
            new Thread(new ReadingRefreshTask(readingPrefs, context, pageIndex / 2)).start();
        }

    }

    @Override
    public void onViewClick(View view) {
        // Each title tap opens the item at the same position in readingList, or the reading home
        // screen when that many items are not loaded; the refresh icon advances to the next page.
        switch (view.getId()) {
            case R.id.card_reading:
                openHome(context);
                break;
            case R.id.reading_title_1:
                if (readingList.size() < 1) {
                    openHome(context);
                } else {
                    openDetail(readingList.get(0), context);
                }
                break;
            case R.id.reading_title_2:
                if (readingList.size() < 2) {
                    openHome(context);
                } else {
                    openDetail(readingList.get(1), context);
                }
                break;
            case R.id.reading_title_3:
                if (readingList.size() < 3) {
                    openHome(context);
                } else {
                    openDetail(readingList.get(2), context);
                }
                break;
            case R.id.reading_title_4:
                if (readingList.size() < 4) {
                    openHome(context);
                } else {
                    openDetail(readingList.get(3), context);
                }
                break;
            case R.id.card_icon_fresh:
                onDismiss();
                break;
        }
    }
    /**
     * Passes the item's link and title plus an open_type marker to the detail screen.
     */
    public void openDetail(NewsItem item,Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ReadingDetailActivity.class);
        intent.putExtra("link",item.getLink());
        intent.putExtra("title",item.getTitle());
        intent.putExtra("open_type","reading_card_detail");
        context.startActivity(intent);
    }
    public void openHome(Context context) {
        // Reports an analytics event through the Umeng MobclickAgent before opening the home
        // screen.
        MobclickAgent.onEvent(context,"reading_card_home");
        Intent intent = new Intent();
        intent.setClass(context, ReadingHomeActivity.class);
        context.startActivity(intent);
    }
    public void showTitles(List<NewsItem> news) {
        // Only the first four items are drawn; with fewer, the remaining title views keep the text
        // they had before.
        for (int i = 0; i < news.size() && i < 4; ++i) {
            showTitle(i, news.get(i).getTitle());
        }
    }

    public void showTitle(int index, String title) {
        switch (index) {
            case 0:
                titleView1.setText(title);
                break;
            case 1:
                titleView2.setText(title);
                break;
            case 2:
                titleView3.setText(title);
                break;
            case 3:
                titleView4.setText(title);
                break;
        }
    }

    /**
     * Runs on its own thread and touches only the prefs, not views; page 0, 1 and 2 select the
     * recommended, notice and read lists, each fetched as page 1.
     */
    private class ReadingRefreshTask implements Runnable {
        private ReadingPrefs readingPrefs;
        private Context context;
        private int page;

        public ReadingRefreshTask(ReadingPrefs readingPrefs, Context context, int page) {
            this.readingPrefs = readingPrefs;
            this.context = context;
            this.page = page;
        }

        @Override
        public void run() {
            NewsListResponse response;
            switch (page) {
                case 0:
                    response = ReadingApi.fetchRecommendList(1, context);
                    // A null response or any status other than ok leaves the cached list as it
                    // was.
                    if (response != null && response.getStatus().equals("ok")) {
                        readingPrefs.setRecommendList(response.getListJson());
                    }
                    break;
                case 1:
                    response = ReadingApi.fetchNotices(1, context);
                    if (response != null && response.getStatus().equals("ok")) {
                        readingPrefs.setNoticeList(response.getListJson());
                    }
                    break;
                case 2:
                    // 第3页是 阅读
                    response = ReadingApi.fetchReadList(1, context);
                    if (response != null && response.getStatus().equals("ok")) {
                        readingPrefs.setReadList(response.getListJson());
                    }
                    break;
            }
        }
    }

    private void loadPage(String newsJson,int page) {
        JSONArray listJsonArray = null;
        NewsListResponse responseObj;
        try {
            // Unparseable JSON throws here and returns early, leaving the titles and readingList
            // as they were.
            listJsonArray = new JSONArray(newsJson);
            responseObj = new NewsListResponse(context, listJsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        List<NewsItem> items = new ArrayList<NewsItem>();
        for (NewsItem news : responseObj.getItems()) {
            items.add(news);
        }

        // Even pages show items 0–3 and odd pages show items 4–7, so the first page of each
        // list shows the start of that list. A list of four or fewer has no second half, so its
        // odd page leaves the titles and readingList unchanged.
        if(page%2 == 0){ // page值为：0,2,4
            // For example, with 6 items, page 0 keeps items 0 to 3 here, while page 1 takes items
            // 4 and 5 below.
            readingList.clear();
            for (int i = 0; i < items.size() && i < 4; i++) {
                readingList.add(items.get(i));
            }
        }else{ // page值为：1,3,5
            if (items.size() <= 4) {
                return;
            }
            readingList.clear();
            for (int i = 4; i < items.size() && i < 8; i++) {
                readingList.add(items.get(i));
            }
        }
        showTitles(readingList);
    }

}
