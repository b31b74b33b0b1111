/*
 * Runs a library catalogue search from the toolbar search view and shows the hits in a list that
 * grows page by page as the user scrolls to the footer. search() resets the shared page counter
 * and both result lists, then starts a SearchThread. loadMore() starts another thread for the
 * current page. Each thread calls LibConnect.searchBooks off the main thread and posts a message
 * to SearchHandler, which appends rows and advances page on success, stops further loading on an
 * empty status, or shows the server message on failure. results and books are filled together, so
 * one list position indexes both.
 */
package com.torberia.library;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.torberia.bus.main.R;
import com.torberia.library.a.BookSearchResult;
import com.torberia.library.utils.LibConnect;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class LibrarySearchActivity extends AppCompatActivity implements
        AdapterView.OnItemClickListener, SearchView.OnQueryTextListener, AbsListView.OnScrollListener {

    /**
     * Message codes for SearchThread replies; success is sent and handled as the literal 1.
     */
    public static final int FAILED = 0;
    public static final int EMPTY = 2;
    private static final int START_PAGE = 1;

    private ListView listView;
    private SimpleAdapter adapter;

    /**
     * Row maps backing the adapter; the BookInfo for each row sits at the same index in books.
     */
    private ArrayList<HashMap<String, String>> results;

    /**
     * Next page to request: search() resets it to 1 and only a successful reply increments it, so
     * a failed load asks for the same page again.
     */
    private int page = START_PAGE;
    private int searchGeneration = 0;
    private boolean loading = false;
    private View footerView;
    private TextView footerText;
    private ProgressBar loadingBar;

    private SearchView searchView;

    /**
     * Created during construction of the activity, so replies are handled on the looper of the
     * thread that built it.
     */
    public SearchHandler handler = new SearchHandler(this);

    /**
     * Set once the server answers with status 300; it stops scroll-triggered loads in
     * onScrollStateChanged.
     */
    private boolean noMoreData = false;

    private String query = "";

    private ArrayList<com.torberia.library.a.BookInfo> books = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library_search);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);

        Log.e("campus_MD", "library toolbar:"+toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.getNavigationIcon().
                setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

        results = new ArrayList<>();

        // The "author" key fills the view lib_loan_time and "publisher" fills lib_list_author;
        // "bookrecno" is stored in each row but not displayed.
        adapter = new SimpleAdapter(this, results, R.layout.lib_list_item,
                new String[]{"title", "author", "publisher"},
                new int[]{R.id.lib_list_title, R.id.lib_loan_time, R.id.lib_list_author});

        footerView = getLayoutInflater().inflate(R.layout.load_more, null);
        footerText = (TextView) footerView.findViewById(R.id.load_more_text);
        loadingBar = (ProgressBar) footerView.findViewById(R.id.loading);
        footerText.setOnClickListener(new SearchClickListener(this));

        listView = (ListView) findViewById(R.id.lib_search_list);

        // The footer adds one list position after the adapter's rows, which is why onScroll
        // subtracts 1 and onItemClick checks the bound; it is added before setAdapter.
        listView.addFooterView(footerView);
        listView.setOnScrollListener(this);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // A query passed in the launching intent is searched at once; the handler later copies it
        // into the search view.
        if (getIntent().getStringExtra("query") != null) {
            search(getIntent().getStringExtra("query"));
        }
    }


    private
    void search(String name) {
        query = name;

        footerText.setText("搜索中...");

        // Paging restarts at 1, and both lists are cleared and the adapter notified so old rows
        // vanish before the new reply arrives.
        page = START_PAGE;
        noMoreData = false;
        footerText.setClickable(true);
        ++searchGeneration;
        results.clear();
        books.clear();
        adapter.notifyDataSetChanged();

        // The spinner reference, also set in onCreate, is reused by loadMore and the handler.
        loadingBar = (ProgressBar) footerView.findViewById(R.id.loading);
        loadingBar.setVisibility(View.VISIBLE);

        loading = true;
        (new SearchThread(name, page)).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_library_search, menu);

        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.library_search_view));
        searchView.setOnQueryTextListener(this);
        // Opens the search view expanded so the user can type straight away.
        searchView.setIconified(false);
        searchView.setOnCloseListener(new SearchCloseListener(this));

        searchView.setQueryHint("搜索馆藏图书");

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                // Plays the reverse of the slide-in used when detail screens are opened.
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        this.query = query;
        search(query);

        InputMethodManager imMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // After submitting, the soft keyboard is closed.
        if (imMgr.isActive()) {
            imMgr.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }

        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves typing to the SearchView's default handling; searching happens
        // only on submit.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or beyond results.size() are the footer and are ignored.
        if (position < results.size()) {
            com.torberia.library.a.BookInfo book = books.get(position);
            Intent intent = new Intent(this, LibraryDetailActivity.class);
            intent.putExtra("bookJson", book.json);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page only when scrolling stops with the footer visible. Example: with 20
        // rows the footer is position 20; firstVisibleItem 12 and visibleItemCount 9 give
        // lastVisibleItem 20, which equals getCount() of 20.
        if (lastVisibleItem == adapter.getCount() && scrollState == SCROLL_STATE_IDLE && !noMoreData) {
            loadMore();
        }
    }

    private int lastVisibleItem = 0;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        lastVisibleItem = firstVisibleItem + visibleItemCount - 1;//减1是因为上面加了个footer
    }

    /**
     * Uses the stored query and the current page value, which SearchThread copies when it is
     * created.
     */
    protected void loadMore() {
        if (loading) return;
        loading = true;
        footerText.setText("正在加载...");
        loadingBar.setVisibility(View.VISIBLE);
        (new SearchThread(query)).start();
    }

    /**
     * Static, and holding the activity only weakly, so queued replies do not keep a closed
     * activity in memory.
     */
    private static class SearchHandler extends Handler {
        private WeakReference<LibrarySearchActivity> activityRef;

        SearchHandler(LibrarySearchActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LibrarySearchActivity activity = activityRef.get();

            // Replies to an earlier search are dropped.
            if (msg.arg1 != activity.searchGeneration) return;
            activity.loading = false;

            // Writes the current query back into the search view on every current reply without
            // resubmitting it (false); a reply to the query passed in the intent can come before
            // the toolbar menu, and with it the search view, exists.
            if (activity.searchView != null) activity.searchView.setQuery(activity.query, false);

            switch (msg.what) {
                case FAILED:
                    Toast.makeText(activity, (String)msg.obj, Toast.LENGTH_SHORT).show();
                    activity.footerText.setText("未知错误");
                    break;
                case EMPTY:
                    activity.noMoreData = true;
                    activity.footerText.setText("没了");
                    activity.footerText.setClickable(false);
                    break;
                case 1: {
                    // page is advanced before the rows are appended, so after page 1 arrives the
                    // next loadMore requests page 2.
                    ++activity.page;
                    for (com.torberia.library.a.BookInfo book : ((BookSearchResult) msg.obj).getBooks()) {
                        HashMap<String, String> item = new HashMap<>(4);
                        item.put("title", book.getTitle());
                        item.put("publisher", book.getPublisher());
                        item.put("author", book.getAuthor());
                        item.put("bookrecno", book.getRecordNo());
                        activity.books.add(book);
                        activity.results.add(item);
                    }
                    activity.adapter.notifyDataSetChanged();
                    break;
                }
            }
            // Runs for every outcome, so the spinner hides after success, empty and failure alike.
            activity.loadingBar.setVisibility(View.GONE);
        }
    }

    private class SearchThread extends Thread {

        private String query = "";
        private int page = 1;
        private final int generation = searchGeneration;

        public SearchThread(String query) {
            this.query = query;
            // Copies the activity's page at construction, so later changes to it do not alter this
            // request.
            this.page = LibrarySearchActivity.this.page;
        }

        public SearchThread(String query, int page) {
            this.query = query;
            this.page = page;
        }

        @Override
        public void run() {
            Message message = handler.obtainMessage();
            message.arg1 = generation;

            // A blocking network call, which is why it runs on this worker thread.
            BookSearchResult data = LibConnect.searchBooks(query, page);

            // A msg of "ok" means success; otherwise status 300 means no more results, and
            // anything else is a failure whose message text is forwarded for the toast.
            if (data.getMsg().equals("ok")) {
                message.what = 1;
                message.obj = data;
            }
            else if (data.getStatus() == 300) {
                message.what = EMPTY;
            }
            else {
                message.what = FAILED;
                message.obj = data.getMsg();
            }
            // Hands the result to the main thread, where the views are updated.
            handler.sendMessage(message);
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking must be paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


}
