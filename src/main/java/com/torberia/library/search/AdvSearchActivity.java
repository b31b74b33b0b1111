/*
 * Drives a library book search screen with a keyword box, a scope spinner, a sort spinner,
 * tappable history and hot-word tags, and a paged result list. Every trigger goes through
 * resetAndSearch, which hides the tags, clears the adapter and asks loadNextPage for page 1; the
 * triggers are submit, Enter, spinner changes, the sort icon and returned filters. Scrolling to
 * the bottom or tapping retry asks for the following page. searchCondition is the shared state
 * that each trigger edits before searching. It is handed to AdvSearchFilterActivity together with
 * totalCount, and the filter result is merged back in onActivityResult. LibrarySearchStore is
 * created anew at each use to read or write history, hot words and library codes.
 */
package com.torberia.library.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberia.bus.commen.DisplayUtils;
import com.torberia.bus.commen.v3.RequestFactory;
import com.torberia.bus.main.R;
import com.torberia.countdown.BaseActivity;
import com.torberia.countdown.util.AnimationFactory;
import com.torberia.library.search.model.BookItem;
import com.torberia.library.search.model.SearchCondition;
import com.torberia.library.search.data.BookSearchApi;
import com.torberia.library.search.data.LibrarySearchStore;
import com.torberia.library.search.data.ResultAdapter;
import com.torberia.library.search.view.MultiLineLinearLayout;

import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvSearchActivity extends BaseActivity {

    /**
     * Request code that onActivityResult uses to recognise the answer from
     * AdvSearchFilterActivity.
     */
    private static final int REQUEST_CODE_FILTER = 1;
    private ResultAdapter resultAdapter;

    // 搜索条件
    private SearchCondition searchCondition = new SearchCondition();
    /**
     * Next page to request. It is set to 1 on every reset and advanced only by a successful
     * response, so a retry after a failure asks for the same page again.
     */
    private int pageIndex = 1;
    /**
     * True while a request is in flight. loadNextPage returns at once while it is set, so scroll
     * events and retry taps cannot start a second request; resetAndSearch and the callbacks of
     * the current search clear it.
     */
    private boolean loadingPage = false;
    // Advanced by resetAndSearch so that responses to an earlier search are ignored.
    private int searchGeneration = 0;
    /**
     * Count text from the last successful response, reset to "0" when a first page fails. It is
     * passed to the filter screen for its title.
     */
    private String totalCount = "0";

    // 总屏幕宽度
    private int screenWidth;

    private AppCompatSpinner searchTypeSpinner;
    private EditText keywordEdit, emptyEdit;//emptyEdit是用来骗过键盘的
    private MultiLineLinearLayout historyContainer;
    private MultiLineLinearLayout hotwordContainer;
    private LinearLayout historyHotwordContainer;
    private LinearLayout historyLabelContainer;

    private AppCompatSpinner sortFieldSpinner;
    private ImageView sortTypeIcon;
    private RecyclerView resultRecycler;
    private TextView resultCountView;

    /**
     * Time in milliseconds of the last hint change made by loadHotWords. Because it starts at 0,
     * the first hot-word list with more than three entries always sets a hint.
     */
    private long lastHintTime;

    /**
     * Builds the intent other screens use to open this one. onCreate reads "type" to preselect the
     * scope spinner and "keyword" to prefill the box.
     */
    public static Intent launch(Context context, int searchType, String keyword){
        Intent intent = new Intent(context, AdvSearchActivity.class);
        intent.putExtra("type", searchType);
        intent.putExtra("keyword", keyword);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adv_search);
        setSupportActionBar((Toolbar) findViewById(R.id.toolBar));
        findViewById(R.id.wifi_back_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The views must be bound here because the adapters and listeners below use these fields.
        initViews();

        // 查询范围
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this,
                R.layout.activity_adv_search_way_item, SearchCondition.SEARCH_TYPES);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        searchTypeSpinner.setAdapter(typeAdapter);
        searchTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A scope change reruns the search only when the box holds text. With an empty box
                // only the condition is updated, ready for the next submit.
                searchCondition.setType(position);
                String keyword = keywordEdit.getText().toString();
                if (!keyword.equals("")) {
                    searchCondition.setKeyword(keyword);
                    resetAndSearch();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // 排序依据
        ArrayAdapter<String> sortAdapter = new ArrayAdapter<String>(this, R.layout.activity_adv_search_way_item, SearchCondition.SORT_FIELDS);
        sortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sortFieldSpinner.setAdapter(sortAdapter);
        sortFieldSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same rule as the scope spinner: the sort field is always stored, and a new
                // search starts only if a keyword is typed.
                searchCondition.setSortField(position);
                String keyword = keywordEdit.getText().toString();
                if (!keyword.equals("")) {
                    searchCondition.setKeyword(keyword);
                    resetAndSearch();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // 结果列表
        resultRecycler.setLayoutManager(new LinearLayoutManager(this));
        resultAdapter = new ResultAdapter(this);
        resultRecycler.setAdapter(resultAdapter);

        // The adapter's retry footer calls loadNextPage, which asks again for the page that failed
        // because pageIndex did not advance.
        resultAdapter.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNextPage();
            }
        });

        resultRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Records whether the latest onScrolled delta was downward (dy > 0), so stopping at
            // the bottom after an upward drag does not load more.
            boolean scrolledDown = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // More is loaded only when scrolling has stopped, the adapter's last position is
                // completely visible, and the last movement was downward.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1
                        && scrolledDown) {
                    loadNextPage();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    scrolledDown = true;
                } else {
                    scrolledDown = false;
                }
            }
        });

        // 历史记录和热词
        loadHistory();
        loadHotWords();
        LibrarySearchStore librarySearchStore = new LibrarySearchStore(this);
        // 回调
        librarySearchStore.setOnHotWordsLoadedListener(new LibrarySearchStore.OnHotWordsLoadedListener() {
            @Override
            public void onHotWordsLoaded() {
                // The redraw touches views, so it is posted to the UI thread, and it is skipped
                // once the activity is finishing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing())
                            loadHotWords();
                    }
                });
            }
        });
        keywordEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter is consumed on both key down and key up, but the search runs only on
                // ACTION_UP, so one press submits once.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    //监听回车事件
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        onClick(findViewById(R.id.adv_search_submit_btn));//执行搜索功能
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        keywordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the box brings back the history and hot-word panel and refreshes the
                // history, which may have grown since it was drawn. The visibility check stops the
                // animation from replaying on every edit while the box stays empty.
                if (s.toString().length() == 0 && historyHotwordContainer.getVisibility() != View.VISIBLE) {
                    historyHotwordContainer.setAnimation(AnimationFactory.createEnterAnimation());
                    historyHotwordContainer.setVisibility(View.VISIBLE);
                    loadHistory();
                }
            }
        });
        // 处理从其他页面传来的搜索请求
        int type = getIntent().getIntExtra("type", -1);
        String keyword = getIntent().getStringExtra("keyword");
        if (keyword != null && !keyword.equals("")) {
            // This only fills the box. A search follows only through the scope spinner's listener,
            // which calls resetAndSearch when the box is not empty.
            keywordEdit.setText(keyword);
        }
        if (type >= 0 && type < SearchCondition.SEARCH_TYPES.length ) {
            searchTypeSpinner.setSelection(type);
        }
    }

    private void loadHistory() {
        LibrarySearchStore librarySearchStore = new LibrarySearchStore(this);
        List<String> historyList = librarySearchStore.getHistory();
        // Old tags are removed first, so calling this again after a clear or a new search does not
        // duplicate them.
        historyContainer.removeAllViews();
        // An empty history hides the whole history label row.
        if(historyList.size() == 0){
            historyLabelContainer.setVisibility(View.GONE);
        }else{
            historyLabelContainer.setVisibility(View.VISIBLE);
            for (final String item : historyList) {
                historyContainer.addButton(item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a tag only fills the box and moves the cursor to its end; the
                        // user still has to submit.
                        keywordEdit.setText(item);
                        keywordEdit.setSelection(item.length());
                    }
                });
            }
        }
    }

    // 加载热词
    private void loadHotWords() {
        LibrarySearchStore librarySearchStore = new LibrarySearchStore(this);
        List<String> hotWordsList = librarySearchStore.getHotWords();

        hotwordContainer.removeAllViews();
        // The hint changes only when there are more than three hot words and at least 10000 ms
        // have passed since the last change. For example, the first qualifying call sets a hint
        // because lastHintTime is 0, and a reload 4 s later leaves that hint alone.
        if (hotWordsList.size() > 3 && lastHintTime < System.currentTimeMillis() - 10000) {
            lastHintTime = System.currentTimeMillis();
            // The hint doubles as the default query, because submitting an empty box searches for
            // it.
            keywordEdit.setHint(hotWordsList.get(new Random(System.currentTimeMillis()).nextInt(hotWordsList.size())));
        }
        for (final String item : hotWordsList) {
            hotwordContainer.addButton(item, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    keywordEdit.setText(item);
                    keywordEdit.setSelection(item.length());
                }
            });
        }
    }

    private void initViews() {
        // The screen width in pixels is forced onto both tag containers as their measured width.
        screenWidth = DisplayUtils.getDisplayMetrics(this).widthPixels;
        emptyEdit = (EditText) findViewById(R.id.empty_edt);
        searchTypeSpinner = (AppCompatSpinner) findViewById(R.id.adv_search_spinner);
        keywordEdit = (EditText) findViewById(R.id.adv_search_keyword_edt);
        historyContainer = (MultiLineLinearLayout) findViewById(R.id.adv_search_history_container);
        hotwordContainer = (MultiLineLinearLayout) findViewById(R.id.adv_search_hotword_container);
        historyHotwordContainer = (LinearLayout) findViewById(R.id.adv_search_history_hotword_container);
        historyLabelContainer = (LinearLayout) findViewById(R.id.adv_search_history_label_container);


        resultRecycler = (RecyclerView) findViewById(R.id.adv_search_recycler_view);
        sortFieldSpinner = (AppCompatSpinner) findViewById(R.id.adv_search_sort_spinner);
        sortTypeIcon = (ImageView) findViewById(R.id.adv_search_sort_type);

        resultCountView = (TextView) findViewById(R.id.adv_search_result_count);

        historyContainer.setMeasuredWidthForce(screenWidth);
        hotwordContainer.setMeasuredWidthForce(screenWidth);
    }



    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.adv_search_keyword_delete_btn:
                keywordEdit.setText("");
                keywordEdit.requestFocus();
                // Clearing the box also fires the TextWatcher, which shows the history panel
                // again.
                ShowKeyboard(keywordEdit);
                break;
            case R.id.adv_search_submit_btn:
                String keyword = keywordEdit.getText().toString();
                // An empty box falls back to the current hint, which is copied into the box. Only
                // keywords the user typed are saved to history; the hint never is.
                if (keyword.equals("")) {
                    keyword = keywordEdit.getHint().toString();
                    keywordEdit.setText(keyword);
                    keywordEdit.setSelection(keyword.length());
                } else {
                    //保存搜索记录
                    LibrarySearchStore librarySearchStore = new LibrarySearchStore(this);
                    librarySearchStore.saveHistory(keyword);
                }

                searchCondition.setKeyword(keyword);
                // Filters chosen for the previous keyword are dropped before the new search.
                searchCondition.setSelectedJson(null);
                resetAndSearch();

                break;
            case R.id.adv_search_sort_type:
                // The order is turned over, the icon is picked from searchCondition.isAscending(),
                // and then page 1 is requested again.
                searchCondition.setAscending(!searchCondition.isAscending());
                sortTypeIcon.setImageResource(
                        searchCondition.isAscending() ?
                                R.drawable.adv_search_sort_asc :
                                R.drawable.adv_search_sort_dsc);
                resetAndSearch();
                break;

            case R.id.adv_search_filter_entry1:
                // 跳转细化页面
                startActivityForResult(AdvSearchFilterActivity.launch(this, searchCondition, totalCount), REQUEST_CODE_FILTER);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.adv_search_delete_history:
                LibrarySearchStore librarySearchStore = new LibrarySearchStore(this);
                // After clearing, loadHistory finds an empty list and hides the history label row.
                librarySearchStore.clearHistory();
                loadHistory();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. A filter screen that closes without a result leaves the
        // current search untouched.
        if (resultCode == RESULT_OK)
            switch (requestCode) {
                case REQUEST_CODE_FILTER:
                    try {
                        // These extras are the ones AdvSearchFilterActivity.returnResult writes.
                        // If the selection string is not valid JSON, the exception is printed and
                        // no new search starts.
                        searchCondition.setSelectedJson(new JSONObject(data.getStringExtra("condition_selected")));
                        searchCondition.setYearRange(
                                data.getStringExtra("start_year"),
                                data.getStringExtra("end_year"));
                        resetAndSearch();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
    }

    /**
     * Common entry point for every new search. It moves focus to emptyEdit so the keyboard stays
     * down, hides the tag panel, empties the list and asks for page 1.
     */
    private void resetAndSearch() {
        // Hide Keyboard
        HideKeyboard(keywordEdit);//隐藏键盘
        emptyEdit.requestFocus();//骗过键盘
        if (historyHotwordContainer.getVisibility() == View.VISIBLE) {
            historyHotwordContainer.setAnimation(AnimationFactory.createExitAnimation());
            historyHotwordContainer.setVisibility(View.INVISIBLE);
        }
        // Reset Adapter
        resultAdapter.clearItems();
        // Page 1 is set before calling loadNextPage. A request still running for an earlier
        // search is ignored when it answers.
        searchGeneration++;
        loadingPage = false;
        pageIndex = 1;
        loadNextPage();
    }

    private void loadNextPage() {
        if (loadingPage) return;
        loadingPage = true;
        resultAdapter.setFooterText("加载中...");
        LibrarySearchStore librarySearchStore = new LibrarySearchStore(this);
        // Library codes are read on every request, so a selection saved in LibSettingActivity
        // applies to the next page without restarting this screen.
        String libraryCodes = librarySearchStore.getLibraryCodes();
        final int generation = searchGeneration;

        // Both callbacks post their work to the UI thread, and only there are pageIndex,
        // loadingPage, totalCount and the views changed.
        BookSearchApi.search(searchCondition, RequestFactory.create(null, null, null), pageIndex, libraryCodes, new BookSearchApi.SearchResultCallback() {
            @Override
            public void onSuccess(@NonNull final String resultCountStr, @NonNull final List<BookItem> bookItems) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != searchGeneration) return;
                        pageIndex++;
                        loadingPage = false;
                        totalCount = resultCountStr;
                        resultCountView.setText("从" + resultCountStr + "本书中筛选");
                        resultAdapter.addItems(bookItems);
                        resultAdapter.notifyDataSetChanged();
                        // pageIndex has already advanced, so pageIndex <= 2 means this was page 1.
                        // For example, a first page of 7 books shows the end footer at once; a
                        // short later page does not set it here.
                        if (bookItems.size() < 10 && pageIndex <= 2)
                            resultAdapter.setFooterText("没有了呢~");
                    }
                });
            }

            @Override
            public void onFailure(final int code, @NonNull final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != searchGeneration) return;
                        loadingPage = false;
                        // A failed first page clears the count view, resets totalCount to "0" and
                        // removes the condition's filter JSON.
                        if (pageIndex == 1) {
                            resultCountView.setText("");
                            totalCount = "0";
                            searchCondition.setFilterJson(null);
                        }
                        // Failure code 70003 is shown as the end of the list rather than as an
                        // error. Any other failure puts its message in the footer, which retries
                        // when tapped.
                        if (code == 70003) {
                            resultAdapter.setFooterText("没有了呢~");
                        } else {
                            resultAdapter.setFooterText(msg + "，点击重试");
                        }
                    }
                });
            }
        });
    }

    //隐藏键盘
    public static void HideKeyboard(View v) {
        //获取系统的输入法的管理类
        InputMethodManager im = (InputMethodManager) v.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the input method manager reports itself active; the
        // window token comes from the view passed in.
        if (im.isActive()) {//如果是激活状态，就隐藏键盘
            im.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

    //显示键盘
    public static void ShowKeyboard(View v) {
        //获取系统的输入法的管理类
        InputMethodManager im = (InputMethodManager) v.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        // SHOW_FORCED keeps the keyboard open until it is explicitly hidden, which HideKeyboard
        // does when the next search starts.
        im.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the reverse slide on every close, mirroring the forward transition used when the
        // filter screen opens.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
}
