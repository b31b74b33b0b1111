/*
 * Shows a student's library return history as a paged list with a load-more footer. On view
 * creation loadFromCache posts the cached JSON to ReturnedHandler as a first batch, then starts a
 * ReturnedLoadThread for the current page. That worker calls LibConnect.getLoaned and posts a
 * message code back. The handler holds the fragment only weakly and turns each message into rows,
 * footer states, empty-view text or a cache write. Further pages load on a footer tap, or when the
 * list comes to rest with the footer as its last visible row. A tap on empty-view text starting
 * with "账号" and no stored password opens a dialog; ReturnedLoginListener then starts a
 * LibLoginTask on this handler, and the handler's what 1 case saves the password and reruns the
 * cache-and-fetch cycle.
 */
package com.torberia.library;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.torberia.bus.main.R;
import com.torberia.library.a.LoanedBook;
import com.torberia.library.a.LoanedBookResult;
import com.torberia.library.utils.LibConnect;
import com.torberia.library.utils.LibraryCache;
import com.torberia.mainlogin.StuInfo;
import com.torberia.mainlogin.StuInfoStore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class LoanedHistoryFragment extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Error messages carry the result's message text in obj, which the handler shows as a toast.
     */
    public static final int WHAT_ERROR = 0;

    /**
     * A batch read from the cache: its rows are appended, but page, noMore and the footer stay as
     * they are.
     */
    private static final int WHAT_DATA_LOADED = 2;
    /**
     * A page fetched from the network: the handler advances page, clears the rows first when it
     * was page 1, and makes the footer clickable again.
     */
    private static final int WHAT_PAGE_LOADED = 3;

    private String paramOne;
    private String paramTwo;
    private OnReturnedInteractionListener listener;
    private TextView emptyView;
    private SimpleAdapter adapter;
    private ArrayList<HashMap<String, String>> items;
    private TextView loadMoreText;
    private ProgressBar loadingBar;
    private LibraryCache cache;
    /**
     * Read once in onCreate; after a login the handler sets its library password and saves it.
     */
    StuInfo student;
    /**
     * Written by ReturnedLoginListener before the login task starts, and read by the handler in
     * its what 1 case.
     */
    String inputPassword;
    /**
     * Title of the book last shown in the detail dialog, sent as the search query when the
     * dialog's link is tapped.
     */
    private String lastTitle;

    /**
     * Exposed so ReturnedLoginListener can pass it to LibLoginTask; every worker posts its results
     * here, so view changes happen on the handler's thread.
     */
    public ReturnedHandler handler = new ReturnedHandler(this);

    /**
     * Number of the next page to request; starts at 1 and only grows, by one, each time the
     * handler receives a loaded page.
     */
    private int page = 1;
    /**
     * Set when the handler gets what 7 and cleared on each loaded page; while it is set, scrolling
     * to the footer requests nothing.
     */
    private boolean noMore = false;

    /**
     * Cleared by the worker thread on an "ok" result, before the message is sent; the handler
     * writes the cache only once it is false.
     */
    private boolean firstLoad = true;

    /**
     * Adapter position of the last visible list row, footer included, as reported by onScroll.
     */
    private int lastVisible = 0;

    public static LoanedHistoryFragment newInstance() {
        return new LoanedHistoryFragment();
    }

    public LoanedHistoryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            paramOne = getArguments().getString(ARG_PARAM1);
            paramTwo = getArguments().getString(ARG_PARAM2);
        }
        // Created here rather than in onCreateView, so the rows outlive a rebuilt view and each
        // new SimpleAdapter binds to the same list.
        items = new ArrayList<>(10);
        cache = new LibraryCache(getActivity());
        student = new StuInfoStore(getActivity()).getStuInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);
        // Each row binds only the "title" key; the other keys in a row map are read by showDetail.
        adapter = new SimpleAdapter(getActivity(), items, R.layout.lib_loaned_list_item, new String[]{"title"},
                new int[]{R.id.lib_loaned_txt});
        // The footer is a list row after the last adapter item, so its position equals
        // adapter.getCount().
        View footerView = getActivity().getLayoutInflater().inflate(R.layout.load_more, null);
        loadMoreText = (TextView) footerView.findViewById(R.id.load_more_text);
        loadMoreText.setText("点击加载更多...");
        loadingBar = (ProgressBar) footerView.findViewById(R.id.loading);
        loadingBar.setVisibility(View.GONE);
        loadMoreText.setOnClickListener(this);
        // The footer ignores taps until the first page message arrives, so no "next page"
        // request can start before the first one.
        loadMoreText.setClickable(false);
        emptyView = (TextView) view.findViewById(android.R.id.empty);
        emptyView.setOnClickListener(this);
        ListView lv = (ListView) view.findViewById(android.R.id.list);
        lv.addFooterView(footerView);
        lv.setOnScrollListener(this);
        lv.setAdapter(adapter);
        lv.setEmptyView(emptyView);
        lv.setOnItemClickListener(this);
        loadFromCache();
        return view;
    }

    private void loadFromCache() {
        Message msg = handler.obtainMessage();
        try {
            // If the cache string cannot be parsed, JSONArray throws and the cached batch is
            // replaced by a what 7 message.
            JSONArray json = new JSONArray(cache.getLoaned());
            msg.what = WHAT_DATA_LOADED;
            msg.obj = new LoanedBookResult(json);
        } catch (JSONException e) {
            Log.e("com.oblaria", "library loaned 加载缓存失败:" + cache.getLoaned());
            // What 7 shows the end-of-list text and disables the footer until a fetched page or an
            // error enables it again.
            msg.what = 7;
        }
        handler.sendMessage(msg);
        // The network fetch starts whether or not the cache loaded, for the current page, which
        // stays 1 until a page has arrived.
        new ReturnedLoadThread(page).start();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * 接收各种点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case android.R.id.empty: {
                String txt = emptyView.getText().toString();
                // The empty view's text prefix picks the action. Without a stored password the login
                // dialog opens; with one the cache and fetch cycle runs again.
                if (txt.startsWith("账号")) {
                    // With an empty stored password the worker would only post what 16 again, so
                    // the dialog asks for one first.
                    if (0 == student.getLibPwd().length()) {
                        showLoginDialog();
                    } else
                        loadFromCache();
                } else if (txt.startsWith("网络")) {
                    emptyView.setText("努力获取中...");
                    // The placeholder text stays until the handler replaces it; the fetch reuses
                    // the current page.
                    new ReturnedLoadThread(page).start();
                }
                break;
            }
            case R.id.lib_loaning_dialog_renew: {
                Intent intent = new Intent(getActivity(), LibrarySearchActivity.class);
                // lastTitle holds the title from the most recent showDetail call, since this link
                // exists only in that dialog.
                intent.putExtra("query", lastTitle);
                startActivity(intent);
                break;
            }
            case R.id.load_more_text: {
                loadNextPage();
                Log.e("com.oblaria", "click next page");
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past items.size() belong to the footer, whose taps go through onClick,
        // so they are ignored here.
        if (position < items.size()) {
            showDetail(position);
        }
    }

    private void showDetail(int position) {
        HashMap<String, String> map = items.get(position);
        String title = map.get("title");
        String loc = map.get("curlocal"), time = map.get("regtime"), author = map.get("author");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.lib_loaning_dialog, null);
        TextView txtTitle = (TextView) view.findViewById(R.id.lib_loaning_dialog_title);
        TextView txtLoan = (TextView) view.findViewById(R.id.lib_loaning_dialog_loan);
        TextView txtDue = (TextView) view.findViewById(R.id.lib_loaning_dialog_due);
        TextView txtLoc = (TextView) view.findViewById(R.id.lib_loaning_dialog_location);
        TextView txtLink = (TextView) view.findViewById(R.id.lib_loaning_dialog_renew);
        txtLink.setText(getText(R.string.lib_dialog_link_text));
        // The second call replaces the first, rendering the string as HTML.
        txtLink.setText(Html.fromHtml(getString(R.string.lib_dialog_link_text)));
        txtTitle.setText(title);
        txtLoan.setText(String.format(getResources().getString(R.string.lib_loaned_dialog_time), time));
        txtLoc.setText(String.format(getResources().getString(R.string.lib_loaned_dialog_location), loc));
        // The author goes into the view found as lib_loaning_dialog_due, because this dialog
        // layout is shared with the current-loans screen.
        txtDue.setText(String.format(getResources().getString(R.string.lib_loaned_dialog_author), author));
        txtLink.setOnClickListener(this);
        lastTitle = title;
        builder.setTitle("借阅信息").setView(view).setPositiveButton("关闭", null);
        builder.show();
    }

    private void showLoginDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.lib_frag_login, null);
        builder.setView(view);
        final EditText input = (EditText) view.findViewById(R.id.lib_dialog_psw);
        TextView txt = (TextView) view.findViewById(R.id.lib_dialog_name);
        txt.setText("亲爱的" + student.getName() + "同学，请输入图书馆密码");
        // No listener is given here; the real one is set after show(), because the dialog creates
        // its buttons only when shown, and a button's own listener keeps the dialog open until
        // ReturnedLoginListener dismisses it.
        builder.setPositiveButton("登录", null);
        final AlertDialog dialog = builder.create();
        dialog.show();
        Button posBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        posBtn.setOnClickListener(new ReturnedLoginListener(this, input, dialog));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Example: with 10 rows the footer sits at position 10; if rows 5 to 10 are visible,
        // lastVisible is 10 and an idle scroll loads the next page, unless the end was reached or
        // a request is running (footer not clickable).
        if (lastVisible == adapter.getCount() && scrollState == SCROLL_STATE_IDLE && !noMore && loadMoreText.isClickable()) {
            loadNextPage();
            Log.e("com.oblaria", "scroll next page");
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A partly visible bottom row counts, so lastVisible reaches the footer as soon as any of
        // it shows.
        lastVisible = firstVisibleItem + visibleItemCount - 1;
    }

    protected void loadNextPage() {
        loadMoreText.setText("正在加载...");
        // Turning clicks off keeps a second tap or scroll from starting another request; the
        // handler turns them back on for a loaded page, an error or what 16, but not for what 7.
        loadMoreText.setClickable(false);
        loadingBar.setVisibility(View.VISIBLE);
        // The no-arg constructor copies page on this thread, so the worker asks for the number
        // current at the time of the tap.
        new ReturnedLoadThread().start();
    }

    /**
     * Callback for interaction with the hosting activity.
     */
    public interface OnReturnedInteractionListener {
        void onInteraction(Uri uri);
    }

    private class ReturnedLoadThread extends Thread {
        /**
         * These fields are fixed when the thread is constructed; later changes to the student or
         * page do not reach a running fetch.
         */
        private int page = 1;
        private String cardNo = "", libPwd = "";

        public ReturnedLoadThread() {
            cardNo = student.getCardno();
            libPwd = student.getLibPwd();
            page = LoanedHistoryFragment.this.page;
        }

        public ReturnedLoadThread(int page) {
            this.page = page;
            cardNo = student.getCardno();
            libPwd = student.getLibPwd();
        }

        @Override
        public void run() {
            Message msg = handler.obtainMessage();
            // With no password stored no request is made, and what 16 is posted right away.
            if (libPwd.length() == 0) {
                msg.what = 16;
                handler.sendMessage(msg);
                Log.e("com.oblaria", "Loaned Download.run():LibPwd is null");
            } else {
                // The network call runs on this worker thread, off the handler's thread.
                LoanedBookResult returnedInfo = LibConnect.getLoaned(cardNo, libPwd, page);
                if (returnedInfo.getMsg().equals("ok")) {
                    msg.what = WHAT_PAGE_LOADED;
                    msg.obj = returnedInfo;
                    firstLoad = false;
                } else if (returnedInfo.getMsg().equals("empty data")) {
                    // "empty data" posts what 7 without obj, and the handler then ends paging.
                    msg.what = 7;
                } else if (returnedInfo.getMsg().equals("PWD_WRONG")) {
                    msg.what = 16;
                } else {
                    msg.what = WHAT_ERROR;
                    // Any other message text is shown to the user as an error toast.
                    msg.obj = returnedInfo.getMsg();
                }
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Static, and holds the fragment through a WeakReference, so queued messages do not keep a
     * dropped fragment alive.
     */
    static class ReturnedHandler extends Handler {
        private WeakReference<LoanedHistoryFragment> fragmentRef;

        ReturnedHandler(LoanedHistoryFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final LoanedHistoryFragment fragment = fragmentRef.get();
            // Messages that arrive after the fragment is collected or detached are dropped, since
            // the cases below touch its views or activity.
            if (fragment == null || fragment.getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case WHAT_PAGE_LOADED:
                    // The first network page replaces the rows shown from the cache; later pages
                    // are appended.
                    if (fragment.page == 1) {
                        fragment.items.clear();
                    }
                    // Example: when page 1 arrives, page becomes 2 and the next request asks for
                    // page 2.
                    fragment.page++;
                    fragment.noMore = false;
                    // falls through to show the loaded page
                case WHAT_DATA_LOADED: {
                    if (msg.what == WHAT_PAGE_LOADED) {
                        fragment.loadMoreText.setText("点击加载更多");
                        fragment.loadMoreText.setClickable(true);
                    }
                    LoanedBookResult info = (LoanedBookResult) msg.obj;
                    for (LoanedBook book: info.getLoans()) {
                        HashMap<String, String> map = new HashMap<>(4);
                        // Only entries whose logtype is "还书" become rows, so a page may add fewer
                        // rows than it holds, or none.
                        if (book.logtype.equals("还书")) {
                            map.put("title", book.title);
                            map.put("author", book.author);
                            map.put("curlocal", book.curlocal);
                            map.put("isbn", book.isbn);
                            map.put("regtime", book.regtime);
                            fragment.items.add(map);
                        }
                    }
                  fragment.adapter.notifyDataSetChanged();
                    // page is 2 only after the first network page has been counted, and firstLoad
                    // is false once a fetch has succeeded, so a fetched page 1 is what gets cached
                    // for the next start.
                    if (fragment.page == 2 && !fragment.firstLoad) {
                        fragment.cache.setLoaned(info.rawJson);
                    }
                    break;
                }
                case 7: {
                    fragment.noMore = true;
                    fragment.loadMoreText.setText("没了");
                    fragment.loadMoreText.setClickable(false);
                    break;
                }
                case WHAT_ERROR:
                    Toast.makeText(fragment.getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    fragment.emptyView.setText(R.string.lib_network_error);
                    fragment.loadMoreText.setText("点击加载更多");
                    fragment.loadMoreText.setClickable(true);
                    break;
                case 1: {
                    Toast.makeText(fragment.getActivity(), "图书馆登录成功", Toast.LENGTH_SHORT).show();
                    // The password typed into the dialog is adopted and saved, then the
                    // cache-and-fetch cycle runs with it.
                    fragment.student.setLibPwd(fragment.inputPassword);
                    StuInfoStore store = new StuInfoStore(fragment.getActivity());
                    store.saveStuInfo(fragment.student);
                    fragment.loadFromCache();
                    break;
                }
                case 16: {
                    // Shown for both a missing and a rejected password; the footer is made
                    // clickable again.
                    fragment.emptyView.setText(R.string.lib_psw_error);
                    fragment.loadMoreText.setText("点击加载更多");
                    fragment.loadMoreText.setClickable(true);
                    break;
                }
                default:
                    break;
            }
            // Every handled message reaches this line, so a spinner started by loadNextPage stops
            // whatever the result.
            fragment.loadingBar.setVisibility(View.GONE);
        }
    }
}
