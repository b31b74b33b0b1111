/*
 * Shows the user's currently loaned library books and loads them in two stages. First the cached
 * JSON from LoanCache is posted to LoanHandler as MSG_SUCCESS, then a LoanedLoadThread queries
 * LibraryClient off the main thread and posts its result code back as a message number.
 * LoanHandler runs on the handler's looper and rebuilds the shared items list, the load-more
 * footer and the empty view. Login failures loop back through LibLoginTask, whose success reply
 * (message 1) saves the token and restarts the load. onCreate must run before onCreateView, since
 * the view setup reads cache and stuInfo.
 */
package com.torberia.library;

import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.torberia.bus.commen.DialogUtils;
import com.torberia.bus.commen.v3.RequestFactory;
import com.torberia.bus.main.R;
import com.torberia.campus_md.utils.AccountState;
import com.torberia.library.model.LoanResult;
import com.torberia.library.model.LoanedBook;
import com.torberia.library.search.AdvSearchActivity;
import com.torberia.library.utils.LibraryClient;
import com.torberia.library.utils.LoanCache;
import com.torberia.mainlogin.LibLoginTask;
import com.torberia.mainlogin.LoginLauncher;
import com.torberia.mainlogin.StuInfo;
import com.torberia.mainlogin.StuInfoStore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A fragment listing the books loaned from the library.
 */
public class LibraryLoanedFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Passed to the activity's setResult after a password is submitted in the login dialog.
     */
    public static final int RESULT_CANCELED = 0;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Message numbers are shared with LibLoginTask, which reports through the same handler; the
     * other cases use bare numbers.
     */
    private static final int MSG_SUCCESS = 2;
    private static final int MSG_SUCCESS_INTERNET = 3;
    private String firstParam;
    private String secondParam;
    private UriListener uriListener;
    /**
     * Receives messages from the load threads and LibLoginTask, so every UI update from background
     * work goes through it.
     */
    public LoanHandler handler;
    private Context context;
    private LoanCache cache;
    private StuInfo stuInfo;
    /**
     * Display limit multiplier: the handler shows at most page*5 borrowed books and increments
     * page on each network success.
     */
    private int page = 1;
    /**
     * Backing list of the SimpleAdapter; each map holds title, author, curlocal, callno and
     * regtime, and only "title" is rendered in the row.
     */
    private ArrayList<HashMap<String, String>> items;
    private TextView loadMoreText;
    private boolean noMoreData = false;
    private ProgressBar loadingBar;
    /**
     * Password typed into the login dialog, kept so a later login-success message can store it in
     * stuInfo.
     */
    private String libPassword;
    private boolean firstLoad = true;
    private TextView emptyView;
    private SimpleAdapter adapter;
    /**
     * Call number of the book whose detail dialog was opened last, read when the renew link is
     * clicked.
     */
    private String callNo;

    /**
     * Handler() binds to the looper of the constructing thread, which is where handleMessage runs
     * for replies from the load threads.
     */
    public LibraryLoanedFragment() {
        handler = new LoanHandler(this);
    }

    /**
     * No arguments bundle is set, so onCreate leaves firstParam and secondParam null.
     */
    public static LibraryLoanedFragment newInstance() {
        LibraryLoanedFragment fragment = new LibraryLoanedFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstParam = getArguments().getString(ARG_PARAM1);
            secondParam = getArguments().getString(ARG_PARAM2);
        }
        // The cache and student info are created here because requestLoanedBooks, called from
        // onCreateView, reads both.
        cache = new LoanCache(getActivity());

        stuInfo = new StuInfoStore(getActivity()).getStuInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);
        items = new ArrayList<>(10);
        adapter = new SimpleAdapter(getActivity(), items,
                R.layout.lib_loaned_list_item, new String[]{"title"}, new int[]{R.id.lib_loaned_txt});

        // The footer is inflated without a parent, so it only joins the list through addFooterView
        // below.
        View progress = getActivity().getLayoutInflater().inflate(R.layout.load_more, null);
        loadMoreText = (TextView) progress.findViewById(R.id.load_more_text);
        loadMoreText.setText("点击加载更多...");
        loadingBar = (ProgressBar) progress.findViewById(R.id.loading);
        loadingBar.setVisibility(View.GONE);
        loadMoreText.setOnClickListener(this);
        // setOnClickListener makes the view clickable, so this turns it off again until the first
        // successful load re-enables it.
        loadMoreText.setClickable(false);

        emptyView = (TextView) view.findViewById(android.R.id.empty);
        emptyView.setOnClickListener(this);

        ListView listView = (ListView) view.findViewById(android.R.id.list);
        // The footer sits after all items, so its adapter position equals items.size(), which
        // onItemClick uses to ignore it.
        listView.addFooterView(progress);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);

        // Copies the stored password so that a token-refresh login in the handler can write it
        // back unchanged.
        libPassword = stuInfo.getLibPwd();
        requestLoanedBooks();

        return view;
    }

    /**
     * Shows cached data first, then always starts a network load with the current page. An
     * unparsable cache posts message 7, which marks the footer as having no data, but the network
     * thread still runs.
     */
    private void requestLoanedBooks() {
        Message msg = handler.obtainMessage();
        try {
            JSONArray ar = new JSONArray(cache.read());
            msg.what = MSG_SUCCESS;
            msg.obj = new LoanResult(ar);

        } catch (JSONException e) {
            Log.e("com.oblaria", "library loaned 加载缓存失败:" + cache.read());
            msg.what = 7;
        }
        handler.sendMessage(msg);
        new LoanedLoadThread(page).start();

    }

    /**
     * Static nested class with a weak reference, so pending messages do not keep the fragment
     * alive.
     */
    private static class LoanHandler extends Handler {
        private WeakReference<LibraryLoanedFragment> fragmentRef;
        /**
         * Number of borrowed books added during the current message; reset for each success
         * message.
         */
        private int addedCount;

        LoanHandler(LibraryLoanedFragment fragment) {
            this.fragmentRef = new WeakReference<LibraryLoanedFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // The fragment is held weakly; replies arriving after it was collected or detached
            // are dropped.
            LibraryLoanedFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAdded()) {
                return;
            }
            String errMsg;

            switch (msg.what) {
                // No break here: a network success falls through into the cache-success branch
                // below. First page is cleared, then page is incremented before filling. For
                // example, the first network reply moves page from 1 to 2, so up to 10 books are
                // shown.
                case MSG_SUCCESS_INTERNET://从服务器读取信息
                    if (fragment.page == 1) {
                        fragment.items.clear();
                    }
                    fragment.page++;
                    Log.d("handleMessage", "SUCCESS_INTERNET");

                case MSG_SUCCESS://从缓存中获取成功
                    Log.d("dbg", "我进来了" + fragment.page);
                    fragment.items.clear();
                    addedCount = 0;
                    fragment.loadMoreText.setText("点击加载更多");
                    fragment.loadMoreText.setEnabled(true);
                    fragment.loadMoreText.setClickable(true);

                    // msg.obj is a LoanResult for both success codes, built either from cache JSON
                    // or by LibraryClient.
                    ArrayList<LoanedBook> books = ((LoanResult) msg.obj).getBooks();
                    for (int i = 0; i < books.size(); ++i) {
                        HashMap<String, String> item = new HashMap<>(4);
                        LoanedBook book = books.get(i);

                        // Stops filling once page*5 books have been added.
                        if (addedCount >= fragment.page * 5) {
                            break;
                        }

                        // Keeps only entries whose status, reduced to ideographs in U+4E00–U+9FA5,
                        // equals "借书"; other statuses are skipped without counting toward the
                        // limit.
                        if (book.status.replaceAll("[^\\u4E00-\\u9FA5]", "").equals("借书")) {
                            item.put("title", book.title);
                            item.put("author", book.author);
                            item.put("curlocal", book.location);
                            item.put("callno", book.callNo);
                            item.put("regtime", book.regTime);
                            fragment.items.add(item);
                            addedCount++;
                        }

                        // Once the last returned book has been examined, the footer switches to
                        // "no more".
                        if (i == books.size() - 1) {
                            // This is reached only if the loop did not break early. With 12
                            // borrowed books and page 2, the loop breaks after 10 additions, so
                            // the footer keeps its clickable "load more" text.
                            fragment.loadMoreText.setText("没有更多了..");
                            fragment.loadMoreText.setEnabled(false);
                        }
                    }
                    // Called once after the whole batch, so the list redraws a single time per
                    // message.
                    fragment.adapter.notifyDataSetChanged();
                    Log.d("handleMessage", "SUCCESS");
                    break;

                // Wrong library password: the stored password is cleared and saved, so the next
                // load thread sees an empty password and posts 14 instead of retrying the server.
                case 16://图书馆密码错误
                    errMsg = "历史 " + fragment.getString(R.string.lib_psw_error);
                    fragment.emptyView.setText(R.string.lib_psw_error);
                    DialogUtils.showShortToast(fragment.context, errMsg);
                    fragment.stuInfo.setLibPwd("");
                    new StuInfoStore(fragment.context).saveStuInfo(fragment.stuInfo);
                    Log.d("handleMessage", "PWD_WRONG");

                    break;

                // LibLoginTask reports success with the token in msg.obj. The dialog-entered
                // password is persisted with it, and the full cache-then-network load is
                // restarted.
                case 1://返回登陆成功
                    Toast.makeText(fragment.context, "图书馆登录成功", Toast.LENGTH_SHORT).show();
                    fragment.stuInfo.setLib_token((String) msg.obj);
                    fragment.stuInfo.setLibPwd(fragment.libPassword);
                    new StuInfoStore(fragment.context).saveStuInfo(fragment.stuInfo);

                    fragment.requestLoanedBooks();
                    Log.d("handleMessage", "LOGIN_SUCCESS");

                    break;

                // Empty data, either from an unreadable cache or server code 70003; further
                // load-more clicks are disabled.
                case 7://数据为空
                    fragment.noMoreData = true;
                    fragment.loadMoreText.setText("没了");
                    fragment.loadMoreText.setClickable(false);
                    Log.d("handleMessage", "EMPTY_DATA");
                    break;

                // General failure: the server message is toasted. Only when nothing has been paged
                // beyond the first load is the list emptied, so the empty view shows the network
                // error and becomes clickable for retry.
                case 0://返回错误信息
                    Log.e("com.oblaria", String.format("la.context:%s,msg.obj:%s", fragment.context, msg.obj));
                    Toast.makeText(fragment.context, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    fragment.emptyView.setText(R.string.lib_network_error);
                    if (fragment.page == 1) {
                        fragment.emptyView.setClickable(true);
                        fragment.items.clear();
                        fragment.adapter.notifyDataSetChanged();
                        fragment.emptyView.setText(R.string.lib_network_error);
                        Log.d("handleMessage", "FAILED");
                    }

                    break;

                // Clickable empty view lets onClick offer the password dialog or a reload.
                case 14://还没登录图书馆
                    fragment.emptyView.setText(R.string.lib_unlogin);
                    fragment.emptyView.setClickable(true);
                    Log.d("handleMessage", "UNLOGIN");
                    break;

                // Token expired: logs in again with the stored card number and password, passing
                // this handler so the login reply returns here as another message.
                case 23://token过期，重新登录
                    LibLoginTask Libtask = new LibLoginTask(fragment.context, fragment.handler,
                            fragment.stuInfo.getCardno(), fragment.stuInfo.getLibPwd());
                    new Thread(Libtask).start();
                    Log.d("handleMessage", "TOKEN_EXPIRE");
                    break;
            }
            // Runs after every case, so the footer spinner started by loadNextPage is always
            // hidden once any reply arrives.
            fragment.loadingBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        uriListener = null;
    }

    /**
     * Context is stored before super so the handler can use it for toasts and StuInfoStore.
     */
    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    /**
     * Handles the footer, the empty view and the renew link inside the detail dialog, which
     * registers this fragment as its listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.load_more_text:
                loadNextPage();
                Log.e("com.oblaria", "click next page");
                break;
            case android.R.id.empty:
                // A logged-out account state opens the login launcher; otherwise the empty-view
                // text decides between asking for the library password and retrying the load.
                if (!new AccountState(context).isLoggedIn()) {
                    LoginLauncher.launch(context);
                } else {
                    String text = emptyView.getText().toString();

                    // The branch depends on the empty view's current text, so the strings set by
                    // the handler cases decide what a tap does.
                    if (text.contains("点击登录")) {//没登陆
                        if (stuInfo.getLibPwd().length() == 0) {
                            showLoginDialog();
                        } else {
                            requestLoanedBooks();
                        }
                    } else if (text.startsWith("点击")) {
                        emptyView.setText("努力获取中...");
                        new LoanedLoadThread(page).start();
                    }
                }
                break;

            // Uses callNo saved by showLoanDetail, so it always refers to the most recently opened
            // detail dialog.
            case R.id.lib_loaning_dialog_renew:
                this.startActivity(AdvSearchActivity.launch(this.getActivity(), 6, callNo));
                break;

        }
    }

    /**
     * Positions at or past items.size() belong to the footer and are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < items.size()) {
            showLoanDetail(position);
        }
    }

    /**
     * Builds the detail dialog from one item map. Each missing key is formatted as "null" by
     * String.format.
     */
    private void showLoanDetail(int position) {
        HashMap<String, String> item = items.get(position);
        String title = item.get("title");
        String location = item.get("curlocal");
        String loanDate = item.get("regtime");
        String author = item.get("author");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View diagview = getActivity().getLayoutInflater().inflate(R.layout.lib_loaning_dialog, null);
        TextView titleView = (TextView) diagview.findViewById(R.id.lib_loaning_dialog_title);
        TextView loanDateView = (TextView) diagview.findViewById(R.id.lib_loaning_dialog_loan);
        TextView authorView = (TextView) diagview.findViewById(R.id.lib_loaning_dialog_due);
        TextView locationView = (TextView) diagview.findViewById(R.id.lib_loaning_dialog_location);
        TextView renewView = (TextView) diagview.findViewById(R.id.lib_loaning_dialog_renew);

        renewView.setText(getText(R.string.lib_dialog_link_text));
        // Overrides the plain text set just above with the HTML-rendered version of the same
        // resource.
        renewView.setText(Html.fromHtml(getString(R.string.lib_dialog_link_text)));

        titleView.setText(title);
        loanDateView.setText(String.format(getResources().getString(
                R.string.lib_loaned_dialog_time), loanDate));
        locationView.setText(String.format(getResources().getString(
                R.string.lib_loaned_dialog_location), location));
        authorView.setText(String.format(getResources().getString(
                R.string.lib_loaned_dialog_author), author));
        renewView.setOnClickListener(this);
        // Stored on the fragment because the renew link's click is routed to the shared onClick,
        // not to a per-dialog listener.
        this.callNo = item.get("callno");

        builder.setTitle("借阅信息")
                .setView(diagview)
                .setPositiveButton("关闭", null);
        builder.show();

    }

    /**
     * Asks for the library password and starts a LibLoginTask whose reply reaches the handler as
     * message 1 on success.
     */
    private void showLoginDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.lib_frag_login, null);
        builder.setView(view);
        final EditText pwdEdit = (EditText) view.findViewById(R.id.lib_dialog_psw);
        TextView tView = (TextView) view.findViewById(R.id.lib_dialog_name);
        tView.setText("亲爱的" + stuInfo.getName() + "同学，请输入图书馆密码");

        // Null listener here, with the real one attached after show(). This keeps the dialog open
        // when the button is pressed with an empty password.
        builder.setPositiveButton("登录", null);
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Assigned to the field rather than a local, because the login-success case later
                // persists this value.
                libPassword = pwdEdit.getText().toString();
                if (libPassword.length() != 0) {
                    String user = stuInfo.getCardno();

                    LibLoginTask Libtask = new LibLoginTask(context, handler,
                            user, libPassword);
                    new Thread(Libtask).start();

                    dialog.dismiss();
                    getActivity().setResult(RESULT_CANCELED);
                }
            }
        });
    }

    public interface UriListener {
        void onResult(Uri uri);
    }

    /**
     * Starts a network load using the fragment's current page. The footer is made unclickable
     * until the handler replies, which prevents overlapping loads.
     */
    protected void loadNextPage() {
        loadMoreText.setText("正在加载...");
        loadMoreText.setClickable(false);
        loadingBar.setVisibility(View.VISIBLE);
        new LoanedLoadThread().start();
    }

    /**
     * Inner, non-static thread reading stuInfo and handler from the fragment; each run posts
     * exactly one message.
     */
    private class LoanedLoadThread extends Thread {
        private int page = 1;
        private String cardno = "";
        private String libPwd = "";

        /**
         * Copies credentials and the fragment's page at construction time, on the calling thread.
         */
        public LoanedLoadThread() {

            cardno = stuInfo.getCardno();
            libPwd = stuInfo.getLibPwd();
            page = LibraryLoanedFragment.this.page;
        }

        public LoanedLoadThread(int page) {

            this.page = page;
            cardno = stuInfo.getCardno();
            libPwd = stuInfo.getLibPwd();
        }

        @Override
        public void run() {
            Message msg = handler.obtainMessage();

            // The check uses the password captured at construction; an empty one posts 14 without
            // any network call.
            if (libPwd.length() == 0) {//还没登录图书馆
                msg.what = 14;
                handler.sendMessage(msg);
                Log.e("com.oblaria", "Loaned Download.run():LibPwd is null");
            } else {
                // The query itself reads the card number and password from stuInfo at run time,
                // not the copies captured in the constructor.
                LoanResult result = LibraryClient.queryLoaned(
                        RequestFactory.create(null, null, null), stuInfo.getCardno(), stuInfo.getLibPwd());
                Log.d("demo2", "result" + result.getCode());
                // Server codes are mapped to handler cases: 0 to network success, 70003 to empty,
                // 70001 to re-login, 70101 to wrong password. Anything else becomes a general
                // error carrying the server message.
                if (result.getCode() == 0) {//此次请求成功

                    msg.what = MSG_SUCCESS_INTERNET;
                    msg.obj = result;
                    firstLoad = false;
                } else if (result.getCode() == 70003) {//数据为空
                    msg.what = 7;
                } else if (result.getCode() == 70001) {//需要重新登录获取token
                    msg.what = 23;
                    msg.obj = "获取超时，正在重试";
                } else if (result.getCode() == 70101) {//密码错误
                    msg.what = 16;
                } else {//请求错误,登录错误
                    msg.what = 0;
                    msg.obj = result.getMessage();
                }
                handler.sendMessage(msg);
            }
        }
    }
}
