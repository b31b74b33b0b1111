/*
 * Shows the student's current library loans grouped by branch, and lets a loan be renewed.
 * loadLoaning posts the cached CurrentLoanList, but only when a library password is stored. It
 * then starts a LoaningLoadThread, which calls LibConnect.getLoaning, updates the cache and posts
 * a message code to LoaningHandler. The handler rebuilds items as one header row per distinct
 * curlocal, each followed by that branch's loans, and records whether any loan is overdue. Tapping
 * a loan row opens a detail dialog whose renew button, when allowed, goes through
 * RenewClickListener; RenewThread results reach the same handler, and a successful renewal
 * refetches the list, while the handler's what 1 case saves a password set through
 * LoaningLoginListener and reloads.
 */
package com.torberia.library;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torberia.bus.main.R;
import com.torberia.library.a.CurrentLoan;
import com.torberia.library.a.CurrentLoanList;
import com.torberia.library.a.SimpleResult;
import com.torberia.library.utils.LibConnect;
import com.torberia.library.utils.LibraryCache;
import com.torberia.library.utils.LoaningAdapter;
import com.torberia.mainlogin.StuInfo;
import com.torberia.mainlogin.StuInfoStore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class LoaningFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Codes this fragment posts itself; the plain numbers 7, 16 and 1 handled below are the same
     * ones the return-history handler uses.
     */
    private static final int WHAT_LOAD_OK = 100;
    private static final int WHAT_RENEW_OK = 101;
    private static final int WHAT_RENEW_ERROR = 102;
    /**
     * Carries failure text in obj, which the handler compares against "PWD_WRONG" and a
     * "Connection" prefix.
     */
    private static final int WHAT_FAIL = 99;

    private OnLoaningInteractionListener listener;
    private ListView listView;
    private LoaningAdapter loanAdapter;
    /**
     * Mixed rows: a header holds only "category", and a loan row holds the seven keys read by
     * showDetail.
     */
    private ArrayList<HashMap<String, Object>> items;
    private LibraryCache cache;
    StuInfo student;
    /**
     * Set by LoaningLoginListener from the dialog, and adopted by the handler's what 1 case.
     */
    String password;
    private TextView emptyView;
    private String selectedTitle;
    private String selectedBarcode;
    /**
     * True when the last loaded list reported an overdue loan; it then hides the renew button for
     * every book.
     */
    private boolean renewBlocked = false;

    //todo 使handler仅仅处理自己的消息
    LoaningHandler handler = new LoaningHandler(this);

    public static LoaningFragment newInstance() {
        return new LoaningFragment();
    }

    public LoaningFragment() {
    }

    /**
     * 初始化：获取集合保存管理器、获取持久化存储对象
     *
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The rows and adapter are made once per fragment, so a recreated view reuses them through
        // setAdapter.
        items = new ArrayList<>(5);
        loanAdapter = new LoaningAdapter(getActivity(), items);
        cache = new LibraryCache(getActivity());
        student = new StuInfoStore(getActivity()).getStuInfo();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(loanAdapter);
        listView.setOnItemClickListener(this);
        emptyView = (TextView) view.findViewById(android.R.id.empty);
        emptyView.setOnClickListener(this);
        // Default text; the handler replaces it with error texts, and onClick acts on the prefix
        // of whatever is shown.
        emptyView.setText("你当前没有借任何书呢\n(*`;ェ;`*)");
        listView.setEmptyView(emptyView);
        loadLoaning();
        setHasOptionsMenu(false);
        return view;
    }

    private void loadLoaning() {
        Message msg = handler.obtainMessage();
        CurrentLoanList info = cache.getLoaning();
        // Both operands of & are evaluated; the cached list is posted only when it exists and a
        // password is stored, otherwise what 7 empties the list.
        if (info != null & !student.getLibPwd().isEmpty()) {
            msg.what = WHAT_LOAD_OK;
            msg.obj = info;
        } else {
            Log.e("com.oblaria", "library loaning加载缓存失败");
            msg.what = 7;
        }
        handler.sendMessage(msg);
        // The fetch runs in either case and replaces whatever the cache showed.
        new LoaningLoadThread().start();
    }

    private void reloadLoaning() {
        // Called after a successful renewal; it skips the cached copy, which no longer matches the
        // new due dates.
        new LoaningLoadThread().start();
    }


    /**
     * 处理点击事件
     *
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case android.R.id.empty: {
                String txt = emptyView.getText().toString();
                // Unlike the return-history screen, this opens the login dialog even when a
                // password is stored.
                if (txt.startsWith("账号")) {
                    showLoginDialog();
                } else if (txt.startsWith("网络")) {
                    emptyView.setText("努力获取中...");
                    // The placeholder stays until the handler posts a result.
                    new LoaningLoadThread().start();
                }
                break;
            }
            case R.id.lib_loaning_dialog_renew: {
                Intent intent = new Intent(getActivity(), LibrarySearchActivity.class);
                // Title of the loan last opened in showDetail.
                intent.putExtra("query", selectedTitle);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_library_loaning, menu);
    }

    /**
     * 处理Option Item的选择
     *
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    private void showLoginDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.lib_frag_login, null);
        builder.setView(view);
        final EditText input = (EditText) view.findViewById(R.id.lib_dialog_psw);
        TextView txt = (TextView) view.findViewById(R.id.lib_dialog_name);
        txt.setText(String.format("亲爱的%s同学，请输入图书馆密码", student.getName()));
        builder.setPositiveButton("登录", null);
        final AlertDialog dialog = builder.create();
        dialog.show();
        Button posBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        posBtn.setOnClickListener(new LoaningLoginListener(this, input, dialog));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // showDetail reads loan keys such as loancount, which header rows holding only "category"
        // do not have.
        if (loanAdapter.getItemViewType(position) == 0) {
            showDetail(position);
        }
    }

    private void showDetail(int position) {
        HashMap<String, Object> info = items.get(position);
        String title = (String) info.get("title");
        // loancount is compared as a string below; returndate fills the due-date view.
        String loc = (String) info.get("curlocal"), borTime = (String) info.get("returndate"),
                loaTime = (String) info.get("loandate"), cnt = (String) info.get("loancount"),
                author = (String) info.get("author"), barcode = (String) info.get("barcode");
        // selectedTitle is what the dialog's link sends to the search screen through onClick.
        selectedTitle = title;
        selectedBarcode = barcode;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.lib_loaning_dialog, null);
        TextView txtTitle = (TextView) view.findViewById(R.id.lib_loaning_dialog_title);
        TextView txtLoan = (TextView) view.findViewById(R.id.lib_loaning_dialog_loan);
        TextView txtDue = (TextView) view.findViewById(R.id.lib_loaning_dialog_due);
        TextView txtLoc = (TextView) view.findViewById(R.id.lib_loaning_dialog_location);
        TextView txtLink = (TextView) view.findViewById(R.id.lib_loaning_dialog_renew);
        TextView txtExtra = (TextView) view.findViewById(R.id.lib_loaning_dialog_extra);
        txtLink.setText(Html.fromHtml(getString(R.string.lib_dialog_link_text)));
        txtTitle.setText(title);
        txtLoan.setText(String.format(getResources().getString(R.string.lib_loaning_dialog_time), loaTime));
        txtLoc.setText(String.format(getResources().getString(R.string.lib_loaning_dialog_location), loc));
        txtDue.setText(String.format(getResources().getString(R.string.lib_loaning_dialog_due), borTime));
        txtLink.setOnClickListener(this);
        builder.setTitle("借阅信息").setView(view).setPositiveButton("关闭", null);
        // The negative button is offered only when loancount is "0" and no loan is overdue
        // (renewBlocked holds hasOverdue()). Otherwise the extra notice is shown instead.
        boolean cntCheck = cnt.trim().equals("0");
        // Example: loancount " 0 " trims to "0", so with renewBlocked false the button appears;
        // loancount "1", or any overdue loan, shows the extra notice instead.
        if (!renewBlocked & cntCheck) {
            // The listener is given the fragment and this row's barcode.
            builder.setNegativeButton("续借此书", new RenewClickListener(this, barcode));
        } else {
            txtExtra.setVisibility(View.VISIBLE);
        }
        builder.show();
    }

    /**
     * Needs onCreateView to have run, since listView is set there; the empty view it reaches is
     * the same emptyView.
     */
    public void setEmptyText(CharSequence emptyText) {
        View emptyView = listView.getEmptyView();
        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(emptyText);
        }
    }

    /**
     * Callback for interaction with the hosting activity.
     */
    public interface OnLoaningInteractionListener {
        void onFragmentInteraction(String barcode);
    }

    /**
     * Reads the password from student when it runs, so a login saved before the renewal is used.
     */
    class RenewThread extends Thread {
        private String barcode;


        public RenewThread(String barcode) {
            this.barcode = barcode;
        }

        @Override
        public void run() {
            Message msg = handler.obtainMessage();
            if (student.getLibPwd().length() == 0) {
                msg.what = 16;
                handler.sendMessage(msg);
                Log.e("com.oblaria", "Download.run():LibPwd is null");
            } else {
                SimpleResult sr = LibConnect.reloanBook(student.getCardno(), student.getLibPwd(), barcode);
                // Only 301 counts as success; 313 posts the result's message as a renewal error,
                // and any other code posts WHAT_FAIL.
                if (sr.code == 301)
                    msg.what = WHAT_RENEW_OK;
                else if (sr.code == 313) {
                    msg.what = WHAT_RENEW_ERROR;
                    msg.obj = sr.message;
                } else {
                    msg.what = WHAT_FAIL;
                    // Falls back to msg when message is null.
                    msg.obj = sr.message != null ? sr.message : sr.msg;
                }
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Reads the card number and password when it runs, not when it is created.
     */
    private class LoaningLoadThread extends Thread {

        @Override
        public void run() {
            Message msg = handler.obtainMessage();
            if (student.getLibPwd().length() == 0) {
                msg.what = 16;
                handler.sendMessage(msg);
                Log.e("com.oblaria", "Download.run():LibPwd is null");
            } else {
                // The network call runs on this worker thread.
                CurrentLoanList loaningInfo = LibConnect.getLoaning(student.getCardno(), student.getLibPwd());
                if (loaningInfo.getMsg().equals("ok")) {
                    msg.what = WHAT_LOAD_OK;
                    msg.obj = loaningInfo;
                    // The cache is written from this worker thread, and cleared for "empty data".
                    cache.setLoaning(loaningInfo.toString());
                } else if (loaningInfo.getMsg().equals("empty data")) {
                    msg.what = 7;
                    cache.clearLoaning();
                } else if (loaningInfo.getMsg().equals("PWD_WRONG")) {
                    // A rejected password posts what 16 directly rather than WHAT_FAIL.
                    msg.what = 16;
                } else {
                    msg.what = WHAT_FAIL;
                    // Any other text goes to the WHAT_FAIL case, which acts on it only for the two
                    // patterns it checks.
                    msg.obj = loaningInfo.getMsg();
                }
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * 无内存泄露的Handler
     */
    static class LoaningHandler extends Handler{

        /**
         * A weak reference, so queued messages do not hold a dropped fragment.
         */
        private WeakReference<LoaningFragment> fragmentRef;

        /**
         * 获取外部类的弱引用
         * @param fragment
         */
        public LoaningHandler(LoaningFragment fragment){
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final LoaningFragment fragment = fragmentRef.get();
            // After collection or detach the message is dropped, since the cases need the activity
            // and views.
            if (fragment == null || fragment.getActivity() == null) {
                return;
            }
            String errorMsg;
            switch (msg.what) {
                // What 7 resets the empty-view text and drops the rows, which may come from a cache
                // of books since returned.
                case 7:
                    fragment.emptyView.setText("你当前没有借任何书呢\n(*`;ェ;`*)");
                    fragment.items.clear();
                    fragment.loanAdapter.notifyDataSetChanged();
                    break;
                case WHAT_RENEW_OK:
                    Toast.makeText(fragment.getActivity(),
                            "续借成功,正在刷新借阅列表",
                            Toast.LENGTH_SHORT).show();
                    // The toast appears first, then a refetch without the cache replaces the list.
                    fragment.reloadLoaning();
                    break;
                case WHAT_RENEW_ERROR:
                    // msg.obj is the message from the renewal result.
                    Toast.makeText(fragment.getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case WHAT_LOAD_OK: {
                    CurrentLoanList info = (CurrentLoanList) msg.obj;
                    // Rebuilt from scratch on every load, so the fetched list replaces the cached
                    // one shown first.
                    fragment.items.clear();
                    //todo 应该将逾期判定放在数据模块中
                    fragment.renewBlocked =info.hasOverdue();
                    //所有分馆的id
                    HashSet<String> ids = new HashSet<>(4);
                    for (CurrentLoan borrowInfo: info.getLoans()) {
                        Log.d("com.oblaria", "分馆信息：" + borrowInfo.curlocal);
                        Log.d("com.oblaria", borrowInfo.toString());
                        ids.add(borrowInfo.curlocal);
                    }
                    // Example: loans at branches A, B, A give the rows header A, first loan, third
                    // loan, header B, second loan: one header per branch plus every loan.
                    for (String id: ids) {
                        HashMap<String, Object> map = new HashMap<>(1);
                        map.put("category", id);
                        fragment.items.add(map);
                        // The adapter is told about each header as it is added.
                        fragment.loanAdapter.addCategory(id);
                        for (CurrentLoan borrowInfo: info.getLoans()) {
                            if (borrowInfo.curlocal.equals(id)) {
                                map = new HashMap<>(7);
                                map.put("title", borrowInfo.title);
                                map.put("curlocal", borrowInfo.curlocal);
                                map.put("returndate", borrowInfo.returnDate);
                                map.put("loandate", borrowInfo.loanDate);
                                map.put("loancount", borrowInfo.loanCount);
                                map.put("author", borrowInfo.author);
                                map.put("barcode", borrowInfo.barcode);
                                fragment.items.add(map);
                            }
                        }
                    }
                    fragment.loanAdapter.notifyDataSetChanged();
                    // Loaded data turns off taps on the empty view; the error cases below turn
                    // them back on.
                    fragment.emptyView.setClickable(false);
                    break;
                }
                case WHAT_FAIL:
                    errorMsg = (String) msg.obj;
                    // Text that neither equals "PWD_WRONG" nor starts with "Connection" leaves the
                    // screen unchanged.
                    if (errorMsg.equals("PWD_WRONG")) {
                        fragment.emptyView.setText(R.string.lib_psw_error);
                        fragment.emptyView.setClickable(true);
                    } else if (errorMsg.startsWith("Connection")) {
                        fragment.emptyView.setText(R.string.lib_network_error);
                        fragment.emptyView.setClickable(true);
                        Toast.makeText(fragment.getActivity(), "网络错误", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1: {
                    Toast.makeText(fragment.getActivity(), "图书馆登录成功", Toast.LENGTH_SHORT).show();
                    // The typed password is adopted and saved, then loadLoaning uses it, showing
                    // the cache again before fetching.
                    fragment.student.setLibPwd(fragment.password);
                    StuInfoStore store = new StuInfoStore(fragment.getActivity());
                    store.saveStuInfo(fragment.student);
                    fragment.loadLoaning();
                    break;
                }
                case 16:
                    // Shown for both a missing and a rejected password; a tap then opens the login
                    // dialog when the text starts with "账号".
                    fragment.emptyView.setText(R.string.lib_psw_error);
                    fragment.emptyView.setClickable(true);
                    break;
            }
        }
    }
}
