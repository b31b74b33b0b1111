/*
 * Shows one book's details, parsed from the 'bookJson' intent extra, and lets a student logged in
 * to the library add or remove the book as a favourite. onCreate fills the static fields at once,
 * then starts a BookDetailThread for holdings and the description and a CoverLoadTask for the
 * cover image. Worker threads reach the UI only through DetailHandler messages, whose what codes
 * select the update. favoriteId, which is null when the book is not a favourite, is shared state:
 * it sets the menu icon and decides whether FavoriteThread adds or removes.
 */
package com.torberia.library;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.torberia.bus.commen.ApiRequest;
import com.torberia.bus.commen.DialogUtils;
import com.torberia.bus.main.R;
import com.torberia.library.a.BookInfo;
import com.torberia.library.a.HoldInfoResponse;
import com.torberia.library.a.RenewResult;
import com.torberia.library.utils.LibConnect;
import com.torberia.library.utils.LibraryCache;
import com.torberia.mainlogin.StuInfo;
import com.torberia.mainlogin.StuInfoStore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class LibraryDetailActivity extends AppCompatActivity {

    /**
     * These are the message codes DetailHandler understands. FAILED carries an error string in
     * obj, MSG_DETAIL_OK carries a HoldInfoResponse, and MSG_FAVORITE_OK carries the new favourite
     * id.
     */
    public static final int FAILED = 0;
    private static final int MSG_DETAIL_OK = 1;
    private static final int MSG_FAVORITE_OK = 2;
    private static final int MSG_FAVORITE_FAIL = 3;
    private static final int MSG_UNFAVORITE_OK = 4;
    private static final int MSG_UNFAVORITE_FAIL = 5;

    /**
     * The handler is created while the activity is constructed on the main thread, so messages
     * sent from worker threads are handled on the main thread, where views may be touched.
     */
    private DetailHandler handler = new DetailHandler(this);
    /**
     * This is the backing list of the holdings adapter. It is cleared and refilled in place, so
     * the adapter keeps seeing the same list.
     */
    private ArrayList<HashMap<String, String>> holdings = new ArrayList<>(8);
    private TextView description;
    private ImageView coverView;
    private SimpleAdapter adapter;
    /**
     * Null means the book is not a favourite. Otherwise it holds the id that removeFavorite sends
     * to cancel the favourite.
     */
    String favoriteId;
    BookInfo book;
    private String cardNo;
    private String libPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_detail_activity);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolBar);
        Log.e("campus_MD","toolbar:"+toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

        TextView title = (TextView) findViewById(R.id.lib_detail_title);
        TextView author = (TextView) findViewById(R.id.lib_detail_author);
        description = (TextView) findViewById(R.id.lib_detail_des);
        TextView publisher = (TextView) findViewById(R.id.lib_detail_publisher);
        ListView holdingView = (ListView) findViewById(R.id.lib_detail_holding);
        TextView pubDate = (TextView) findViewById(R.id.lib_detail_pubdate);
        TextView callNo = (TextView) findViewById(R.id.lib_detail_callno);
        coverView = (ImageView) findViewById(R.id.lib_detail_cover);

        // Each holding map supplies its 'curlocal' and 'state' values to the two text views of a
        // row.
        adapter = new SimpleAdapter(this, holdings, R.layout.lib_detail_item,
                new String[]{"curlocal", "state"},
                new int[]{R.id.lib_detail_curlocal, R.id.lib_detail_state});
        holdingView.setAdapter(adapter);

        Intent intent = getIntent();
        book = new BookInfo(intent.getStringExtra("bookJson"));
        Log.d("com.oblaria","LibDetailIntentData:"+intent.getStringExtra("bookJson"));
        // Each label is a format string resource, filled with the book field and parsed as HTML so
        // the resource can carry markup.
        title.setText(Html.fromHtml(String.format(getString(R.string.lib_detail_title), book.title)));
        author.setText(Html.fromHtml(String.format(getString(R.string.lib_detail_author), book.author)));
        publisher.setText(Html.fromHtml(String.format(getString(R.string.lib_detail_publisher), book.publisher)));
        pubDate.setText(Html.fromHtml(String.format(getString(R.string.lib_detail_pubdate), book.pubDate)));
        callNo.setText(Html.fromHtml(String.format(getString(R.string.lib_detail_callno), book.callNo)));

        // A null result marks the book as not a favourite, which both the menu icon and
        // FavoriteThread depend on.
        favoriteId = new LibraryCache(this).getLikeTitle(book.recordNo);
        StuInfo stuInfo = new StuInfoStore(this).getStuInfo();
        libPwd = stuInfo.getLibPwd();
        // The card number and library password are read once here and reused by every favourite
        // request from this screen.
        cardNo = stuInfo.getCardno();
        // Detail and cover loading run side by side. Neither waits for the other, and each updates
        // the screen when its own request finishes.
        BookDetailThread detailTask = new BookDetailThread(book.recordNo);
        detailTask.start();

        new CoverLoadTask().execute();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_library_detail, menu);
        // This method runs again after invalidateOptionsMenu, so the icon follows the favoriteId
        // changes made in DetailHandler.
        if (favoriteId != null ) {
            menu.findItem(R.id.action_lib_like).setIcon(R.drawable.menu_heart_on);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_lib_like:
                StuInfo mStuInfo = new StuInfoStore(this).getStuInfo();
                String msg;
                if (favoriteId == null) {
                    msg = "确定收藏该书？";
                } else {
                    msg = "取消收藏该书？";
                }
                //判断是否登录图书馆
                if (mStuInfo.getLibPwd().isEmpty()) {
                    DialogUtils.showShortToast(this, "登录图书馆之后才能收藏");
                    return super.onOptionsItemSelected(item);
                }
                
                new AlertDialog.Builder(this).setMessage(msg)
                        .setNegativeButton("取消", null)
                        .setPositiveButton("是", new DialogInterface.OnClickListener()  {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // favoriteId is read when the user confirms. FavoriteThread treats
                                // null as add and a non-null id as remove.
                                new FavoriteThread(book, favoriteId).start();
                            }
                        })
                        .show();
                break;
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics agent gets a pause call in onPause for each resume call made here.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * The handler is static and holds only a WeakReference, so queued messages do not keep a
     * closed activity in memory. Messages that arrive after the activity has been collected are
     * dropped.
     */
    private static class DetailHandler extends Handler {
        private WeakReference<LibraryDetailActivity> activityRef;
        DetailHandler(LibraryDetailActivity activity){
            activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            LibraryDetailActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case FAILED:
                    // The worker puts the response's msg string in obj for this code.
                    Toast.makeText(activity, (String)msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_DETAIL_OK:
                    HoldInfoResponse response = (HoldInfoResponse)msg.obj;
                    // The holdings are replaced rather than appended to, then the adapter is told
                    // to redraw the list.
                    activity.holdings.clear();
                    activity.holdings.addAll(response.holdInfo);
                    activity.adapter.notifyDataSetChanged();
                    activity.description.setText(response.desc);
                    break;
                case MSG_FAVORITE_OK:
                    DialogUtils.showShortToast(activity, "收藏成功");
                    activity.invalidateOptionsMenu();
                    // The id from addFavorite is stored so that a later tap removes the favourite
                    // instead of adding it again.
                    activity.favoriteId = (String)msg.obj;
                    break;
                case MSG_FAVORITE_FAIL:
                    DialogUtils.showShortToast(activity, "收藏失败");
                    break;
                case MSG_UNFAVORITE_OK:
                    DialogUtils.showShortToast(activity, "取消收藏成功");
                    // Clearing the id makes the next menu build show the plain icon and the next
                    // tap add the book again.
                    activity.favoriteId = null;
                    activity.invalidateOptionsMenu();
                    break;
                case MSG_UNFAVORITE_FAIL:
                    DialogUtils.showShortToast(activity, "取消收藏失败");
                    break;
            }
        }
    }

    /**
     * This is a raw AsyncTask. doInBackground requests the cover by ISBN with w=600 off the main
     * thread and returns the Bitmap, or null.
     */
    private class CoverLoadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            ApiRequest apiRequest = new ApiRequest("lib", "get_cover",
                    "isbn="+book.isbn+"&w=600");
            return apiRequest.fetchBitmap(false);
        }

        @Override
        protected void onPostExecute(Object result) {
            // onPostExecute runs on the main thread. A null result leaves the image view
            // unchanged.
            if (result != null) {
                Log.e("com.oblaria","setBitmap");
                Bitmap bitmap = (Bitmap)result;
                coverView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * 请求收藏服务器
     */
    public class FavoriteThread extends Thread {

        private BookInfo book;
        private String bookId;

        /**
         * The direction is fixed when the thread is built, from the favoriteId value captured at
         * confirmation.
         */
        public FavoriteThread(BookInfo book, String bookId) {
            this.book = book;
            this.bookId = bookId;
        }

        @Override
        public void run() {
            if (bookId == null) {
                addFavorite();
            } else {
                removeFavorite();
            }
        }

        private void removeFavorite() {
            // obtainMessage returns a pooled Message already targeted at handler, so sendMessage
            // below reaches DetailHandler.
            Message msg = handler.obtainMessage();
            RenewResult result = LibConnect.cancelLike(bookId, cardNo, libPwd);
            // RenewResult is reused for favourite replies: renewed signals success, renewId
            // carries a new favourite id, and msg carries the server's error text.
            if (result.renewed) {
                msg.what = MSG_UNFAVORITE_OK;
                msg.obj = result;
            } else {
                msg.what = MSG_UNFAVORITE_FAIL;
                msg.obj = result.msg;
            }
            handler.sendMessage(msg);
        }

        private void addFavorite() {
            Message msg = handler.obtainMessage();
            RenewResult result = LibConnect.addLike(cardNo, libPwd, book);
            if (result.renewed) {
                msg.what = MSG_FAVORITE_OK;
                msg.obj = result.renewId;
            } else {
                msg.what = MSG_FAVORITE_FAIL;
                msg.obj = result.msg;
            }
            handler.sendMessage(msg);
        }
    }

    private class BookDetailThread extends Thread {

        private String bookKey;
        public BookDetailThread(String bookKey) {
            this.bookKey = bookKey;
        }

        @Override
        public void run() {
            // A status of 200 counts as success. Any other status sends FAILED with the response's
            // msg, which DetailHandler shows as a toast.
            Message msg = handler.obtainMessage();
            HoldInfoResponse response = LibConnect.getBookDetail(bookKey);
            if (response.status == 200) {
                msg.what = MSG_DETAIL_OK;
                msg.obj = response;
            } else {
                msg.what = FAILED;
                msg.obj = response.msg;
            }
            handler.sendMessage(msg);
        }
    }
}
