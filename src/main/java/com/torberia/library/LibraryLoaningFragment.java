/*
 * Shows a student's current library loans in a list grouped by branch location, with a detail
 * dialog per loan that can start a renewal. Loading and renewal run on worker threads that call
 * LibraryClient and report back only through LoaningHandler messages, whose what code picks the UI
 * update made on the handler's thread. On view creation the cached LoanList is posted first and a
 * network load starts right after, so the cached rows are replaced when fresh data arrives. A
 * missing password or a timeout leads to a library login, either through a password dialog opened
 * from the empty view or an automatic LibLoginTask that posts its outcome to the same handler; a
 * successful login restarts the load.
 */
package com.torberia.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torberia.bus.commen.DialogUtils;
import com.torberia.bus.commen.v3.RequestFactory;
import com.torberia.bus.main.R;
import com.torberia.campus_md.utils.AccountState;
import com.torberia.library.model.LoanItem;
import com.torberia.library.model.LoanList;
import com.torberia.library.model.RequestResult;
import com.torberia.library.search.AdvSearchActivity;
import com.torberia.library.utils.LibraryClient;
import com.torberia.library.utils.LoanCache;
import com.torberia.library.utils.LoaningAdapter;
import com.torberia.mainlogin.LibLoginTask;
import com.torberia.mainlogin.LoginLauncher;
import com.torberia.mainlogin.StuInfo;
import com.torberia.mainlogin.StuInfoStore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link LibraryLoaningFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LibraryLoaningFragment extends Fragment
        implements View.OnClickListener,AdapterView.OnItemClickListener{
	private final static String ARG_PARAM1 = "param1";
    private final static String ARG_PARAM2 = "param2";


    /**
     * Message codes with names; the handler also switches on bare codes 7, 14, 1, 16 and 23, so
     * any new code must avoid all of these values.
     */
    private static final int MSG_LOANS_LOADED = 100;
    private static final int MSG_RENEW_OK = 101;
    private static final int MSG_RENEW_FAILED = 102;
    private static final int MSG_ERROR = 99;


    private Context context;
    private final String TAG = getTag();
    /**
     * Rows backing the adapter: header rows hold only a "category" key, loan rows hold the eight
     * keys filled in the MSG_LOANS_LOADED case.
     */
    private ArrayList<HashMap<String,Object>> items;
    private LoaningAdapter adapter;
    private FragmentInteractionListener listener;
    //用来装载书籍的列表 , 缺省为空时，显示 缺省内容
    private ListView listView;
    /**
     * Set from the latest loaded LoanList; while true the detail dialog shows the extra-info text
     * instead of offering renewal.
     */
    private boolean renewBlocked=false;
    private TextView emptyView;
    /**
     * Both set by showLoanDetail for the most recently opened loan; callNo is read later when the
     * dialog's renew link is clicked.
     */
    private String barcode;
    private String callNo;
    /**
     * Created during field initialisation, so the no-argument Handler binds to the looper of the
     * thread that constructs the fragment.
     */
    private LoaningHandler handler=new LoaningHandler(this);
    private StuInfo stuInfo;
    private LoanCache loanCache;
    private String libPassword;


    public static LibraryLoaningFragment newInstance() {
        LibraryLoaningFragment fragment = new LibraryLoaningFragment();
        return fragment;
    }
    public LibraryLoaningFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overwrites the Context stored in onAttach with the hosting activity; both point at the
        // same host.
        context=getActivity();
        items=new ArrayList<HashMap<String, Object>>(5);
        adapter = new LoaningAdapter(context,items);
        loanCache = new LoanCache(context);
        // The stored student record is read once here and reused by every thread and dialog, so
        // password changes must be written into this same object.
        stuInfo = new StuInfoStore(context).getStuInfo();
    }
    @Override
    public void onAttach(Context activity) {
        context=activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_item_list,container,false);

        //init view,listener
        listView= (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        emptyView= (TextView) view.findViewById(android.R.id.empty);
        emptyView.setOnClickListener(this);
        emptyView.setText("你当前没有借任何书呢\n(*`;ェ;`*)");
        listView.setEmptyView(emptyView);

        // Needs stuInfo, so it has to stay after onCreate, which always runs before this method.
        showCachedLoans();

        setHasOptionsMenu(false);
        // Seeds libPassword with the stored password so a later login-success message saves the
        // right value even when no dialog was used.
        libPassword=stuInfo.getLibPwd();
        return view;
    }

    /**
     * Posts the cached list for an immediate display, then always starts a network load regardless
     * of whether the cache was usable.
     */
    private void showCachedLoans() {
        Message msg = handler.obtainMessage();
        LoanList list =loanCache.load();

        // The cache is shown only when a password is stored; otherwise code 7 resets the empty
        // view to the no-loans text.
        if ((list!=null)&!(stuInfo.getLibPwd().isEmpty())){
            msg.what=MSG_LOANS_LOADED;
            msg.obj=list;}
        else {
            msg.what=7;
            Log.e("com.oblaria","library loaning加载缓存失败");
        }
        handler.sendMessage(msg);
        new LoadLoansThread().start();

    }

    private void refreshLoans(){
        new LoadLoansThread().start();
    }


    /**
     * Handles taps on the empty view and on the renew link inside the loan detail dialog.
     */
    public void onClick(View v){
        switch (v.getId()){
            case android.R.id.empty:
                AccountState checker = new AccountState(context);
                // The branch is chosen from the empty view's current text, so it depends on the
                // wording of the message last placed there by the handler.
                if (checker.isLoginRequired())LoginLauncher.launch(context);
                else {
                    String str = emptyView.getText().toString();
                    if (str.contains("点击登录"))showLoginDialog();
                    else if(str.contains("点击")){
                        emptyView.setText("努力获取中...");
                        new LoadLoansThread().start();
                    }
                }
                break;
            case R.id.lib_loaning_dialog_renew:
                // Uses the callNo saved by the last showLoanDetail call.
                startActivity(AdvSearchActivity.launch(getActivity(),6,callNo));
                break;
        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_library_loaning, menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }
    /**
     * Asks for the library password and runs LibLoginTask on a new thread; its result comes back
     * to this fragment's handler.
     */
    private void showLoginDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        View layout = getActivity().getLayoutInflater().inflate(R.layout.lib_frag_login,null);
        dialog.setView(layout);
        final EditText psw = (EditText)layout.findViewById(R.id.lib_dialog_psw);
        TextView name=(TextView)layout.findViewById(R.id.lib_dialog_name);
        name.setText(String.format("亲爱的%s同学，请输入图书馆密码",stuInfo.getName()));
        // A null listener here plus a listener set on the button after show() replaces the default
        // dismiss, so an empty password keeps the dialog open.
        dialog.setPositiveButton("登录",null);
        final AlertDialog alertDialog=dialog.create();
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stored in the field, not a local, because the login-success handler case
                        // saves this value as the new password.
                        libPassword=psw.getText().toString();
                        if (libPassword.length()!=0){
                            String cardno=stuInfo.getCardno();
                            LibLoginTask login_task = new LibLoginTask(context, handler, cardno, libPassword);
                            new Thread(login_task).start();
                            alertDialog.dismiss();
                            getActivity().setResult(Activity.RESULT_CANCELED);
                        }
                    }
                });
    }
    @Override
    public void onDetach(){
        super.onDetach();
        listener=null;
    }
    /**
     * Header rows have a view type other than 0, so taps on them are ignored.
     */
    public void onItemClick(AdapterView<?> arg0,View arg1,int arg2,long arg3){
        // view type 0 is a loan entry, the others are category headers
        if (adapter.getItemViewType(arg2) == 0) {
            showLoanDetail(arg2);
        }
    }
    private void showLoanDetail(int item){
        HashMap<String,Object> m = items.get(item);
        String title = (String) m.get("title");
        String curlocal = (String) m.get("curlocal");
        String returndate = (String) m.get("returndate");
        String loandate = (String) m.get("loandate");
        String loancount=(String) m.get("loancount");
        String putline = (String) m.get("author");
        // Strips every character that is not an ASCII letter or digit, e.g. "AB-12 3" becomes
        // "AB123"; the cleaned value is what renewal sends.
        String cleanBarcode = ((String)m.get("barcode")).replaceAll("[^A-Za-z0-9]", "");
        callNo=(String)m.get("callno");
        barcode=cleanBarcode;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        View layout = getActivity().getLayoutInflater().inflate(R.layout.lib_loaning_dialog,null);
        TextView tvtitle = (TextView)layout.findViewById(R.id.lib_loaning_dialog_title);
        TextView tvloan = (TextView)layout.findViewById(R.id.lib_loaning_dialog_loan);
        TextView tvreturn = (TextView)layout.findViewById(R.id.lib_loaning_dialog_due);
        TextView tvbookplace = (TextView)layout.findViewById(R.id.lib_loaning_dialog_location);
        TextView tvrenew = (TextView)layout.findViewById(R.id.lib_loaning_dialog_renew);
        TextView tvExtraInfo = (TextView) layout.findViewById(R.id.lib_loaning_dialog_extra);
        tvrenew.setText(Html.fromHtml(getString(R.string.lib_dialog_link_text)));
        tvtitle.setText(title);
        tvloan.setText(String.format(getResources().getString(R.string.lib_loaning_dialog_time), loandate));
        tvbookplace.setText(String.format(getResources().getString(R.string.lib_loaning_dialog_location),curlocal));
        tvreturn.setText(String.format(getResources().getString(R.string.lib_loaning_dialog_due), returndate));
        tvrenew.setOnClickListener (this);
        dialogBuilder.setTitle("借阅信息")
                .setView(layout)
                .setPositiveButton("关闭",null);
        // Renewal is offered only when the trimmed count is exactly "0": " 0 " passes, while "1"
        // or "" shows the extra-info text instead.
        boolean canRenew = loancount.trim().equals("0");
        if (renewBlocked|!canRenew) tvExtraInfo.setVisibility(View.VISIBLE);
        else {
            dialogBuilder.setNegativeButton("续借此书", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Thread t = new RenewThread(cleanBarcode);
                    t.start();
                }
            });
        }
        dialogBuilder.show();
    }

    /**
     * Changes the text only when the list's empty view is a TextView; other view types are left
     * untouched.
     */
    public void setEmptyText(CharSequence emptyText) {
        View emptyView = listView.getEmptyView();

        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(emptyText);
        }
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface FragmentInteractionListener {
        public void onFragmentInteraction(String id);
    }
    /**
     * Fetches loans over the network off the UI thread and translates the result code into a
     * handler message.
     */
    private class LoadLoansThread extends Thread {
        public LoadLoansThread() {}
        @Override
        public void run() {
            Message msg = handler.obtainMessage();
            // With no stored password no request is made; code 14 shows the not-logged-in text and
            // makes the empty view clickable.
            if (stuInfo.getLibPwd().length() == 0){
                msg.what=14;
                handler.sendMessage(msg);
                Log.e("com.oblaria","Download.run():LibPwd is null");
            }else {
                LoanList loans = LibraryClient.getLoans(RequestFactory.create(null,null,null),stuInfo.getCardno(),stuInfo.getLibPwd());
                switch (loans.getCode()) {
                    case 0:
                        msg.what = MSG_LOANS_LOADED;
                        msg.obj = loans;
                        // Only a successful result is cached, stored as the LoanList's string
                        // form.
                        loanCache.save(loans.toString());
                        break;
                    case 70001:
                        // A timeout maps to code 23, which makes the handler log in again with the
                        // stored credentials.
                        msg.what = 23;
                        msg.obj = "获取超时，正在重试";
                        break;
                    case 70003:
                        // Result 70003 maps to code 7, showing the no-loans text.
                        msg.what = 7;
                        break;
                    default:
                        msg.what = MSG_ERROR;
                        msg.obj = loans.getErrorMessage();
                }
                handler.sendMessage(msg);
            }
        }
    }
    /**
     * Renews one loan by barcode and reports success or failure to the handler.
     */
    private class RenewThread extends Thread {
        private String barcode;

        public RenewThread(String barcode) {
            this.barcode = barcode;
        }

        @Override
        public void run() {
            Message msg = handler.obtainMessage();
            if (stuInfo.getLibPwd().length() == 0){
                msg.what=14;
                handler.sendMessage(msg);
                Log.e("com.oblaria","Download.run():LibPwd is null");
            }else {
                RequestResult result = LibraryClient.renew(barcode, RequestFactory.create(null,null,null), stuInfo.getCardno(), stuInfo.getLibPwd());
                switch (result.code) {
                    case 0:
                        // Success is decided by joining all returned messages and searching for
                        // "成功", e.g. ["续借", "成功"] joins to "续借成功" and counts as renewed.
                        String str = "";
                        for (int i = 0; i < result.messages.size(); i++) {
                            str += result.messages.get(i);
                        }
                        if (str.contains("成功")) msg.what = MSG_RENEW_OK;
                        else {
                            msg.what = MSG_RENEW_FAILED;
                            msg.obj = str;
                        }
                        break;
                    case 70001:
                        msg.what = 23;
                        msg.obj = "登录超时，请重新进入图书馆界面以刷新";
                        break;

                    default:
                        msg.what = MSG_ERROR;
                        msg.obj = result.error;
                }
                handler.sendMessage(msg);
            }
        }
    }
    /**
     * Static with a weak reference so pending messages do not keep a detached fragment from being
     * collected.
     */
    private static class LoaningHandler extends Handler{
        private WeakReference<LibraryLoaningFragment> fragmentRef;
        public LoaningHandler(LibraryLoaningFragment fragment){
            fragmentRef=new WeakReference<LibraryLoaningFragment>(fragment);
        }
        public void handleMessage(Message msg) {
            // The reference can be cleared once the fragment is collected; the message is then
            // dropped.
            LibraryLoaningFragment fragment=fragmentRef.get();
            if (fragment == null) return;
            switch (msg.what) {
                case 7:
                    fragment.emptyView.setText("你当前没有借任何书呢\n(*`;ェ;`*)");
                    break;
                case 14:
                    fragment.emptyView.setText(R.string.lib_unlogin);
                    fragment.emptyView.setClickable(true);
                    break;
                // Neither worker thread here sends codes 1 or 16; the handler is also passed to
                // LibLoginTask, which is the other sender.
                case 1:
                    Toast.makeText(fragment.context, "图书馆登录成功", Toast.LENGTH_SHORT).show();
                    // Stores the token and the password last entered or loaded, persists both,
                    // then reloads through showCachedLoans.
                    fragment.stuInfo.setLib_token((String) msg.obj);
                    fragment.stuInfo.setLibPwd(fragment.libPassword);
                    StuInfoStore store = new StuInfoStore(fragment.context);
                    store.saveStuInfo(fragment.stuInfo);
                    fragment.showCachedLoans();
                    break;
                case MSG_LOANS_LOADED:
                    LoanList loans = (LoanList) msg.obj;
                    // Rebuilds the list from scratch each time, so a cached list followed by a
                    // fresh one never doubles the rows.
                    fragment.items.clear();
                    //借阅列表数据格式化
                    fragment.renewBlocked = loans.isRenewBlocked();
                    // Distinct branch locations; HashSet iteration order is not defined, so the
                    // order of the groups may differ between loads.
                    Set<String> categories=new HashSet<>(4);
                    //查找分馆信息
                    for (LoanItem li:loans.getItems()){
                        Log.d("com.oblaria","分馆信息："+li.location);
                        Log.d("com.oblaria",li.toString());
                        categories.add(li.location);
                    }
                    // Example: loans at A, B, A give rows header A, loan 1, loan 3, header B, loan
                    // 2 when A is iterated first.
                    for (String category:categories){
                        HashMap<String,Object> catItem=new HashMap<String, Object>(1);
                        catItem.put("category",category);
                        fragment.items.add(catItem);
                        // Each location is passed to the adapter as a category on every load.
                        // Whether the adapter drops repeats is decided by LoaningAdapter.
                        fragment.adapter.addCategory(category);
                        for (LoanItem li:loans.getItems()){
                            if (li.location.equals(category)){
                                HashMap<String,Object> map =new HashMap<String,Object>(7);
                                map.put("title",li.title);
                                map.put("curlocal",li.location);
                                map.put("returndate",li.returnDate);
                                map.put("loandate",li.loanDate);
                                map.put("loancount",li.loanCount);
                                map.put("author",li.author);
                                map.put("callno",li.callNo);
                                map.put("barcode",li.barcode);
                                fragment.items.add(map);
                            }
                        }
                    }
                    fragment.adapter.notifyDataSetChanged();
                    // With loans loaded the empty view is no longer clickable, so tapping it
                    // cannot start another login or reload.
                    fragment.emptyView.setClickable(false);
                    break;
                case MSG_RENEW_OK:
                    Toast.makeText(fragment.context, "续借成功,正在刷新借阅列表", Toast.LENGTH_SHORT).show();
                    // Starts a full reload so the renewed loan's new due date replaces the old
                    // row.
                    fragment.refreshLoans();
                    break;
                case MSG_RENEW_FAILED:
                    Toast.makeText(fragment.context, msg.obj.toString(), Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 16:
                    // A rejected login wipes the cache and the stored password, so the next load
                    // stops at code 14 until a new password is entered.
                    fragment.loanCache.save("");
                    fragment.emptyView.setText(R.string.lib_psw_error);
                    fragment.emptyView.setClickable(true);
                    DialogUtils.showShortToast(fragment.context, "\"借阅\" 登录失败");
                    fragment.stuInfo.setLibPwd("");
                    new StuInfoStore(fragment.context).saveStuInfo(fragment.stuInfo);
                    break;
                case MSG_ERROR:
                    String error=(String)msg.obj;
                    // Any load error clears the cache and the shown list; a toast appears only for
                    // a null error or one starting with "网络", other errors show just the empty
                    // text.
                    fragment.loanCache.save("");
                    if (error == null) Toast.makeText(fragment.context, "获取失败~", Toast.LENGTH_SHORT).show();
                    else if (error.startsWith("网络"))
                        Toast.makeText(fragment.context, "网络错误", Toast.LENGTH_SHORT).show();
                    fragment.emptyView.setClickable(true);
                    fragment.items.clear();
                    fragment.adapter.notifyDataSetChanged();
                    fragment.emptyView.setText(R.string.lib_network_error);
                    break;
                case 23:
                    // Retries login with the stored password; on success the handler receives code
                    // 1 and reloads the list.
                    LibLoginTask login_task = new LibLoginTask(fragment.context, fragment.handler, fragment.stuInfo.getCardno(),
                            fragment.stuInfo.getLibPwd());
                    new Thread(login_task).start();
            }
        }
    }
}
