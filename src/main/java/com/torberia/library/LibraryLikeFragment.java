/*
 * Shows the books the student has marked as favourites in their library account. When the view is
 * created the list is filled from LibraryCache. Every onResume, LoanLoadThread fetches the list
 * with LibConnect.getLike using the stored card number and library password, and posts the outcome
 * to LikeHandler. The handler rebuilds the rows and writes the raw JSON back to the cache, or
 * turns the empty view into a clickable error message. Tapping that message opens a password
 * dialog or retries the fetch, and a login reply stores the password and reposts the cached list.
 */
package com.torberia.library;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.torberia.bus.main.R;
import com.torberia.library.a.ReservedBook;
import com.torberia.library.a.ReservedBookList;
import com.torberia.library.utils.LibConnect;
import com.torberia.library.utils.LibraryCache;
import com.torberia.mainlogin.StuInfo;
import com.torberia.mainlogin.StuInfoStore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class LibraryLikeFragment extends Fragment implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener {


    /**
     * Handler codes: 100 carries a loaded list and 99 an error string. The literals 16 (password
     * missing or rejected), 7 (no favourites) and 1 (login succeeded) are also used.
     */
    private static final int MSG_LOADED = 100;
    private static final int MSG_ERROR = 99;

    public interface ResultCallback {
        void onResult(String result);
    }

    private ResultCallback resultCallback;

    private ListView listView;
    private SimpleAdapter adapter;
    private TextView footerText;
    private ProgressBar loadingBar;
    private ReservedBookList bookList;
    private ArrayList<HashMap<String, String>> items;
    private LibraryCache bookCache;
    /**
     * student is read from StuInfoStore in onCreate. password holds the dialog entry until a
     * successful login saves it into student.
     */
    StuInfo student;
    String password;

    private TextView emptyView;
    /**
     * Nothing in this class changes page, so the code-7 branch always clears the list and cache.
     */
    private int page = 0;


    public static LibraryLikeFragment newInstance() {
        return new LibraryLikeFragment();
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d("com.oblaria", "LibraryLike:onResume");
        // Refetches each time the fragment returns, so the list reflects changes made on other
        // screens.
        new LoanLoadThread().start();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        items = new ArrayList<>(5);

        adapter = new SimpleAdapter(getActivity(), items, R.layout.lib_list_item,
                new String[]{"title", "author", "publisher"},
                new int[]{R.id.lib_list_title, R.id.lib_loan_time, R.id.lib_list_author});

        bookCache = new LibraryCache(getActivity());
        student = new StuInfoStore(getActivity()).getStuInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);

        View footerView = getActivity().getLayoutInflater().inflate(R.layout.load_more, null);

        footerText = (TextView) footerView.findViewById(R.id.load_more_text);
        footerText.setText("点击加载更多...");

        loadingBar = (ProgressBar) footerView.findViewById(R.id.loading);
        loadingBar.setVisibility(View.GONE);

        footerText.setOnClickListener(this);

        //noinspection ConstantConditions
        listView = (ListView) view.findViewById(android.R.id.list);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        emptyView = (TextView) view.findViewById(android.R.id.empty);

        emptyView.setOnClickListener(this);
        emptyView.setText("你当前没有收藏任何书呢\n(*`;ェ;`*)");

        listView.setEmptyView(emptyView);
        listView.addFooterView(footerView);

        listView.setOnScrollListener(this);

        // Shows the cached list immediately, before the network reply started in onResume arrives.
        loadCachedBooks();

        setHasOptionsMenu(true);

        return view;
    }

    /**
     * Routes the cached list through the handler so cached and fetched data share one rendering
     * path; a missing cache is posted as code 7.
     */
    private void loadCachedBooks() {
        Message message = handler.obtainMessage();
        ReservedBookList data = bookCache.getLike();
        if (data != null) {
            message.what = MSG_LOADED;
            message.obj = data;
        } else {
            Log.e("com.oblaria", "library loaning加载缓存失败");
            message.what = 7;
        }
        handler.sendMessage(message);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case android.R.id.empty:
                // The empty view's current text decides the action: one prefix opens the login
                // dialog, another shows a waiting text and retries the fetch.
                String message = emptyView.getText().toString();
                if (message.startsWith("账号")) {
                    showLoginDialog();
                } else {
                    if (message.startsWith("网络")) {
                        emptyView.setText("努力获取中...");
                        new LoanLoadThread().start();
                    }
                }
                break;
        }
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

        }
        return super.onOptionsItemSelected(item);
    }


    private void showLoginDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.lib_frag_login, null);

        builder.setView(view);

        final EditText pswEdt = (EditText) view.findViewById(R.id.lib_dialog_psw);

        TextView nameTxt = (TextView) view.findViewById(R.id.lib_dialog_name);

        nameTxt.setText(String.format("亲爱的%s同学，请输入图书馆密码", student.getName()));

        // The positive button gets a null listener here and its real listener after show(), so a
        // click does not dismiss the dialog automatically; LibraryLoginClickListener closes it
        // only after a non-empty password.
        builder.setPositiveButton("登录", null);
        final AlertDialog ad = builder.create();
        ad.show();

        ad.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new LibraryLoginClickListener(this, pswEdt, ad));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        resultCallback = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer position is excluded; bookList's books line up with items because both are
        // built from the same data.
        if (position < items.size()) {
            Intent intent = new Intent(getActivity(), LibraryDetailActivity.class);
            // Passes the ReservedBook's toString() under the "bookJson" key read by
            // LibraryDetailActivity.
            intent.putExtra("bookJson", bookList.getBooks().get(position).toString());
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    /**
     * Sets the text shown by the list's empty view.
     *
     * @param emptyText the message to display
     */
    public void setEmptyText(CharSequence emptyText) {
        View emptyView = listView.getEmptyView();

        // Sets the text only when the list's empty view is a TextView; any other view is left
        // unchanged.
        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(emptyText);
        }
    }

    /**
     * Static, holding the fragment only weakly, so pending messages do not keep a detached
     * fragment in memory.
     */
    static class LikeHandler extends Handler {
        private WeakReference<LibraryLikeFragment> activityRef;

        public LikeHandler(LibraryLikeFragment activityRef) {
            this.activityRef = new WeakReference<LibraryLikeFragment>(activityRef);
        }

        @Override
        public void handleMessage(Message msg) {
            LibraryLikeFragment activity = activityRef.get();
            if (activity == null || activity.getActivity() == null)
                return;
            switch (msg.what) {
                case 16:
                    // Code 16 leaves the view clickable so the user can tap it to enter a
                    // password.
                    activity.emptyView.setText(R.string.lib_psw_error);
                    activity.emptyView.setClickable(true);
                    break;
                case MSG_LOADED:
                    ReservedBookList data = (ReservedBookList) msg.obj;
                    activity.items.clear();
                    // The cache is emptied first and rewritten with data.rawJson after the rows
                    // are rebuilt.
                    activity.bookCache.setLike("");
                    for (ReservedBook book : data.getBooks()) {
                        HashMap<String, String> item = new HashMap<>(4);
                        item.put("title", book.getTitle());
                        item.put("publisher", book.getPublisher());
                        item.put("author", book.getAuthor());
                        item.put("bookrecno", book.getRecordNo());
                        activity.items.add(item);
                    }
                    activity.bookList = data;
                    activity.adapter.notifyDataSetChanged();


                    // Once data is shown, tapping the empty view does nothing.
                    activity.emptyView.setClickable(false);

                    activity.bookCache.setLike(data.rawJson);
                    break;

                case MSG_ERROR:
                    String error = (String) msg.obj;
                    // Only a wrong password or an error starting with "Connection" updates the
                    // empty view; any other error leaves it as it was.
                    if (error.equals("PWD_WRONG")) {
                        activity.emptyView.setText(R.string.lib_psw_error);
                        activity.emptyView.setClickable(true);
                    } else if (error.startsWith("Connection")) {
                        activity.emptyView.setText(R.string.lib_network_error);
                        activity.emptyView.setClickable(true);
                    }
                    break;

                case 1:
                    Toast.makeText(activity.getActivity(), "图书馆登录成功", Toast.LENGTH_SHORT).show();
                    // Login succeeded, so the entered password is stored and persisted, and the
                    // cached list is reposted; the next onResume fetches fresh data with the new
                    // password.
                    activity.student.setLibPwd(activity.password);
                    new StuInfoStore(activity.getActivity()).saveStuInfo(activity.student);
                    activity.loadCachedBooks();
                    break;

                case 7:
                    if (activity.page == 0) {
                        activity.items.clear();
                        activity.adapter.notifyDataSetChanged();
                        activity.bookCache.setLike("");
                    }
                    activity.emptyView.setText("你当前没有收藏任何书呢\n(*`;ェ;`*)");
                    break;
            }
        }
    }

    /**
     * Initialised with the fragment, so it exists before onCreateView calls loadCachedBooks.
     */
    LikeHandler handler = new LikeHandler(this);


    private class LoanLoadThread extends Thread {
        @Override
        public void run() {
            Message message = handler.obtainMessage();
            // An empty stored password skips the network call and reports code 16, prompting a
            // login.
            if (student.getLibPwd().length() == 0) {
                message.what = 16;
                handler.sendMessage(message);
                Log.e("com.oblaria","Download.run():LibPwd is null");
            } else {
                // Always requests page 1 of the favourites.
                ReservedBookList result = LibConnect.getLike(student.getCardno(), student.getLibPwd(), 1);
                // Maps the server message to a handler code; any unrecognised message is forwarded
                // as text under MSG_ERROR.
                switch (result.getMsg()) {
                    case "ok":
                        message.what = MSG_LOADED;
                        message.obj = result;
                        break;
                    case "empty data":
                        message.what = 7;
                        break;
                    case "PWD_WRONG":
                        message.what = 16;
                        break;
                    default:
                        message.what = MSG_ERROR;
                        message.obj = result.getMsg();
                }
                handler.sendMessage(message);
            }
        }
    }
}
