/*
 * Shows one book's details in a RecyclerView, starting from JSON passed in the intent and filling
 * in details, holdings and pages of comments from LibraryApi. onCreate parses the basic info,
 * builds the adapter and reads the cached favorite id before any request. loadBook's success sets
 * bookId, which loadComments needs, so comments are requested only after the details arrive. The
 * toolbar fades in as the list scrolls. The favorite menu item toggles through addFavorite and
 * removeFavorite, with a flag that blocks overlapping requests.
 */
package com.torberia.library.v2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.torberia.bus.main.R;
import com.torberia.countdown.BaseActivity;
import com.torberia.countdown.exception.CountdownException;
import com.torberia.library.utils.LoanCache;
import com.torberia.library.v2.core.BookDetailAdapter;
import com.torberia.library.v2.core.LibraryApi;
import com.torberia.library.v2.model.BookComment;
import com.torberia.library.v2.model.BookDetail;
import com.torberia.library.v2.model.BookHoldings;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Lib2DetailActivity extends BaseActivity {
    /**
     * Only builds the intent. The JSON must contain a non-empty "bookrecno", or the activity shows
     * a message and finishes.
     */
    public static Intent launch(Context context, String json) {
        Intent intent = new Intent(context, Lib2DetailActivity.class);
        intent.putExtra("bookJson", json);
        return intent;
    }

    private String bookRecno = "";
    private String bookId;
    private String bookTitle = "";
    /**
     * Next comment page to request; -1 means there are no more pages.
     */
    private int page = 1;

    private BookDetailAdapter adapter;

    private RecyclerView recyclerView;
    private Toolbar toolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lib2_detail);
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_ATOP);
        }
        initViews();
        // buildBook throws for a missing book or number. The activity then finishes and returns
        // before the scroll listener or any request is set up.
        try {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(adapter = new BookDetailAdapter(this, buildBook()));

            // A non-null id means the book is already a favorite; onCreateOptionsMenu uses it to
            // show the filled heart.
            favoriteId = new LoanCache(this).getFavoriteId(bookRecno);
        } catch (CountdownException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Running scroll offset, built up from each dy.
            private int y;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                y += dy;
                int maxHeight = toolbar.getBottom();
                // Alpha grows with the offset. Example: a toolbar bottom of 200 and y = 100 give
                // alpha 127. The title is a single space while the bar is see-through, and the
                // full title is shown once y passes the bottom.
                if (y <= maxHeight) {
                    float rate = (float) y / maxHeight;
                    toolbar.setBackgroundColor(Color.argb((int) (rate * 255f), 86, 183, 164));
                    toolbar.setTitle(" ");
                } else {
                    toolbar.setBackgroundResource(R.color.colorPrimaryLibrary);
                    toolbar.setTitle(bookTitle);
                }
            }
        });
        loadBook();
    }


    /**
     * Sends the adapter's basic info with the number. On success it stores the title for the
     * toolbar and the Douban id for comment paging, then hands over to handleBookLoaded.
     */
    private void loadBook() {
        LibraryApi.loadBookDetail(this, bookRecno, adapter.getBasicInfo(), new LibraryApi.Callback<BookDetail>() {
            @Override
            public void onSuccess(@NonNull BookDetail book) {
                bookTitle = book.getInfo().getTitle();
                adapter.setBookDetail(book);
                bookId = book.getInfo().getDoubanId();
                handleBookLoaded(book);
            }

            @Override
            public void onError(String errMsg) {
                Toast.makeText(Lib2DetailActivity.this, errMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void handleBookLoaded(BookDetail book) {
        BookHoldings holdings = book.getHoldings();
        adapter.setHoldings(holdings);
        loadComments();
    }


    /**
     * Does nothing once page is -1. On success it appends the comments and either moves page
     * forward or sets it to -1.
     */
    private void loadComments() {
        if (page == -1) {
            return;
        }
        LibraryApi.fetchComments(this, bookId, page, new LibraryApi.PageCallback<List<BookComment>, Boolean>() {
            @Override
            public void onSuccess(List<BookComment> comments, Boolean haveNextPage) {
                adapter.addComments(comments);
                if (haveNextPage) {
                    page += 1;
                } else {
                    page = -1;
                }
            }

            @Override
            public void onError(String errMsg) {
                Toast.makeText(Lib2DetailActivity.this, "获取豆瓣短评失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.libv2_detail_recycler_view);
    }

    /**
     * A JSON error is ignored and leaves bookRecno empty, so the check below throws instead. The
     * full JSON is then parsed into the basic info.
     */
    private BookDetail.BasicInfo buildBook() throws CountdownException {
        String json = getIntent().getStringExtra("bookJson");
        if (json == null) {
            throw new CountdownException("未传入图书");
        }
        try {
            JSONObject temp = new JSONObject(json);
            bookRecno = temp.getString("bookrecno");
        } catch (JSONException ignored) {
        }
        if (bookRecno == null || bookRecno.equals("")) {
            throw new CountdownException("未传入图书号");
        }
        return BookDetail.parseBasicInfo(bookRecno, json);
    }

    String favoriteId = null;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_library_detail, menu);
        if (favoriteId != null) {
            menu.findItem(R.id.action_lib_like).setIcon(R.drawable.menu_heart_on);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * True while an add or remove request is in progress; every callback sets it back to false.
     */
    boolean favoriting = false;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_lib_like:
                // Adding a favorite needs the loaded details, so this is refused until loadBook
                // has succeeded.
                if (adapter.getBookDetail() == null) {
                    Toast.makeText(this, "图书信息获取失败", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (favoriting) {
                    Toast.makeText(this, "正在" + (favoriteId == null ? "收藏" : "取消收藏") + ",请稍后", Toast.LENGTH_SHORT).show();
                    break;
                }
                favoriting = true;
                if (favoriteId == null) {
                    // The raw Callback delivers its result as an Object, which is cast to the new
                    // favorite's id. invalidateOptionsMenu rebuilds the menu so the icon follows
                    // favoriteId.
                    LibraryApi.addFavorite(this, adapter.getBookDetail().getInfo(), new LibraryApi.Callback() {
                        @Override
                        public void onSuccess(@NonNull Object favoriteId) {
                            onFavorited((String) favoriteId);
                        }

                        public void onFavorited(@NonNull String id) {
                            favoriting = false;
                            Toast.makeText(Lib2DetailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                            favoriteId = id;
                            invalidateOptionsMenu();
                        }

                        @Override
                        public void onError(String errMsg) {
                            favoriting = false;
                            Toast.makeText(Lib2DetailActivity.this, "收藏失败," + errMsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    LibraryApi.removeFavorite(this, favoriteId, new LibraryApi.Callback<Void>() {
                        @Override
                        public void onSuccess(@NonNull Void any) {
                            favoriting = false;
                            Toast.makeText(Lib2DetailActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
                            favoriteId = null;
                            invalidateOptionsMenu();
                        }

                        @Override
                        public void onError(String errMsg) {
                            favoriting = false;
                            Toast.makeText(Lib2DetailActivity.this, "取消收藏失败," + errMsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;
        }
        // Returns true for every item, so the event is always treated as handled.
        return true;
    }
}
