/*
 * Runs the screen where a student links the academic system (JWC), library, campus network and
 * phone accounts to the locally stored record read through StuInfoStore. onCreate picks an entry
 * route from the "from" extra, which decides whether the page opens at all and where skip or back
 * lead. Tapping an option row sends the user to onOptionClick, which either builds a form dialog
 * or starts another activity. JWC binding runs bindJwcAccount on an RxJava io thread and saves the
 * result on the main thread, while library binding runs LibLoginTask on a plain thread and reports
 * back through LibLoginHandler messages. After each result, and whenever a started activity
 * returns, refreshBindingLabels rereads the store to update the row labels.
 */
package com.torberia.mainlogin;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.torberia.ali.component.AdStatistics;
import com.torberia.bus.commen.ProgressWebviewActivity;
import com.torberia.bus.commen.DialogUtils;
import com.torberia.bus.commen.FileDownloader;
import com.torberia.bus.commen.ApiRequest;
import com.torberia.bus.commen.HeaderUtil;
import com.torberia.bus.commen.v3.RequestFactory;
import com.torberia.bus.main.R;
import com.torberia.campus_md.BusSquare;
import com.torberia.campus_md.utils.AccountState;
import com.torberia.jwcdata.core.JwcDataHelper;
import com.torberia.whutwlan.WifiLoginActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

import team.itoken.schedule.CourseStorage;
import team.itoken.schedule.ScheduleMainActivity;
import team.itoken.schedule.widget.ScheduleWidgetProvider_4_2;

public class AccountBindingActivity extends AppCompatActivity {
    /**
     * Form-type codes given to InputWatcher and IsStringLegal to choose which inputs to check and
     * which button to recolor. The phone form uses two of them: TYPE_PHONE_SEND checks the number
     * before a code is sent, and TYPE_PHONE_CONFIRM checks the confirmation input.
     */
    private static final int TYPE_JWC = 0;
    private static final int TYPE_CAMPUS_NET = 1;
    private static final int TYPE_LIB = 2;
    private static final int TYPE_PHONE_SEND = 3;
    private static final int TYPE_PHONE_CONFIRM = 4;


    /**
     * Set in onCreate when the "from" extra equals "JwcLoginActivity". It chooses the skip label
     * "完成" and makes skip open BusSquare instead of just closing.
     */
    private boolean fromJwcLogin;   //判断是否从教务处登陆界面跳转过来
    private TextView skipText;
    /**
     * Created on the first library submit and reused by later ones. Both handler classes dismiss
     * it, so it must be non-null before either handler gets a message.
     */
    private Dialog progressDialog;  //进度条

    private LinearLayout jwcFormView;   //教务处登陆框
    private EditText jwcSnoInput;
    private EditText jwcPwdInput;
    private TextView jwcLoginBtn;
    /**
     * Rebuilt each time the JWC row is tapped. The success branch of the Rx observer dismisses it.
     */
    private AlertDialog jwcDialog;
    /**
     * Created with each new JWC form. Its handleMessage saves pendingSno and pendingJwcPwd into
     * the stored record.
     */
    private JwcBindHandler jwcHandler;

    private LinearLayout libFormView;  //图书馆登陆框
    private EditText libCardInput;
    private EditText libPwdInput;
    private TextView libLoginBtn;
    private AlertDialog libDialog;
    private LibLoginHandler libHandler;

    private LinearLayout campusFormView;  //校园网登陆框
    private EditText campusCardInput;
    private EditText campusPwdInput;
    private TextView campusLoginBtn;
    private AlertDialog campusDialog;

    private LinearLayout phoneFormView;  //手机号绑定相关操作
    private LinearLayout confirmLayout;
    private EditText phoneInput;
    private EditText phonePwdInput;
    private TextView sendCodeText;
    private TextView confirmBtn;
    private AlertDialog phoneDialog;

    /**
     * Loaded once in onCreate and not reloaded later. showJwcBindDialog prefills the student
     * number from it, so the prefill reflects the record as it was when the page opened.
     */
    private StuInfo stuInfo;
    private String pendingSno;
    private String pendingJwcPwd;
    /**
     * Stays empty unless the page was opened from the schedule screen by a user who passed the
     * login check. In that case both back and skip relaunch the schedule through launchSchedule
     * instead of only closing this page.
     */
    private String fromActivity = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null extra is handled by the equals calls on string constants, so a missing extra
        // falls to the plain route.
        String from = getIntent().getStringExtra("from");
        if ("ScheduleMainActivity".equals(from)) {

            AccountState accountState = new AccountState(this);
            StuInfo stuInfo = new StuInfoStore(this).getStuInfo();
            // Entry from the schedule screen is checked before any layout is set. If login is
            // required, the user is not logged in, or no record is stored, the user is sent to
            // JwcLoginActivity and this activity finishes. It returns before setContentView, so no
            // view is touched on that path.
            if (accountState.isLoginRequired() || !accountState.isLoggedIn() || stuInfo == null) { //判断为非正常登录

                //跳转到登录页面
                Intent intent = new Intent(this, JwcLoginActivity.class);
                startActivity(intent);

                fromActivity = "";
                finish();
                return;
            } else {
                fromActivity = from;
            }
        }

        setContentView(R.layout.activity_account_binding);

        getIntent();
        if (from != null && from.equals("JwcLoginActivity"))
            fromJwcLogin = true;
        else
            fromJwcLogin = false;

        // Can be null if nothing is stored. Only the schedule route guards against that case
        // above.
        stuInfo = new StuInfoStore(this).getStuInfo();

        skipText = (TextView) findViewById(R.id.skip_text);
        if (fromJwcLogin) {
            skipText.setText("完成");
        } else {
            skipText.setText("退出绑定");
        }
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSkipClicked();
            }
        });

        //OptionViews Event Listener setting
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionClick(v);
            }
        };

        LinearLayout jwc_btn = (LinearLayout) findViewById(R.id.button_jwc);
        LinearLayout phone_btn = (LinearLayout) findViewById(R.id.button_phone);
        LinearLayout lib_btn = (LinearLayout) findViewById(R.id.button_lib);
        LinearLayout wlan_btn = (LinearLayout) findViewById(R.id.button_wifi);

        jwc_btn.setOnClickListener(listener);
        phone_btn.setOnClickListener(listener);
        lib_btn.setOnClickListener(listener);
        wlan_btn.setOnClickListener(listener);

        //判断每项是否绑定
        //若已绑定则将按钮修改对应的学号,账号
        refreshBindingLabels();
    }


    /**
     * Opens the native ScheduleMainActivity only when a stored record exists and the API level is
     * at least 21. Otherwise it opens the web schedule in ProgressWebviewActivity. Both branches
     * finish this activity, so back from the schedule does not return here.
     */
    private void launchSchedule() {

        StuInfoStore stuInfoLoader = new StuInfoStore(this);
        JwcDataHelper jwcDataHelper = new JwcDataHelper(this);

        StuInfo stuInfo = stuInfoLoader.getStuInfo();
        String classTableData = jwcDataHelper.getClassTableData();

        if (stuInfo != null && Build.VERSION.SDK_INT >= 21) {
            String sno = stuInfo.getSno();
            String pwd = stuInfo.getJwcPwd();

            Intent intent = new Intent(this, ScheduleMainActivity.class);
            // A missing class table is sent as an empty string, so the extra is always a non-null
            // string.
            classTableData = classTableData == null ? "" : classTableData;
            // A stored password containing '%' is treated as URL-encoded and decoded before it is
            // passed on, for example "a%40b" becomes "a@b". If decoding throws, the stored value
            // is passed unchanged.
            if (pwd != null && pwd.contains("%")) {
                try {
                    pwd = URLDecoder.decode(pwd, "UTF8");
                } catch (Exception e) {
                }
            }

            intent.putExtra("PLUGIN_CLASS_TABLE_DATA", classTableData);
            intent.putExtra("PLUGIN_CLASS_TABLE_SNO", sno);
            intent.putExtra("PLUGIN_CLASS_TABLE_PWD", pwd);


            startActivity(intent);
            finish();
        } else {
            //用webview替代原生课表
            startActivity(ProgressWebviewActivity.getLaunch(this, "课表", "https://web.campus-app.example/table"));
            Log.d("table_dbg", "使用Webview替代原生课表");
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Only the schedule entry route overrides back. Every other route uses the default
        // behavior, which finishes the activity.
        if ("ScheduleMainActivity".equals(fromActivity)) {
            launchSchedule();
        } else {
            super.onBackPressed();
        }
    }

    /*
    -------------------------------------------------------------------
    常规设置相关方法
    -------------------------------------------------------------------
     */
    //刷新按钮显示的绑定状态
    private void refreshBindingLabels() {
        TextView jwcText = (TextView) findViewById(R.id.jwctext);
        TextView wlanText = (TextView) findViewById(R.id.wifitext);
        TextView libText = (TextView) findViewById(R.id.libtext);
        TextView phoneText = (TextView) findViewById(R.id.phonetext);
        // The record is loaded fresh on every call, so the labels follow the latest save rather
        // than the stuInfo field.
        StuInfo manageStuNum = new StuInfoStore(this).getStuInfo();


        // Each label changes only when its password or phone number is non-empty. The code assumes
        // getStuInfo() returns a non-null StuInfo whose getters return non-null strings. If either is
        // null, this throws NullPointerException.
        if (!manageStuNum.getJwcPwd().equals("")) {

            // Labels are only ever switched to the bound text here and are never reset. A row
            // already showing an account keeps it until the activity is recreated, even if the
            // stored password is later emptied.
            jwcText.setText("绑定教务系统账号    " + manageStuNum.getSno());
        }

        if (!manageStuNum.getIasPwd().equals("")) {
            // The campus network and library rows both show the card number, but each is keyed on
            // its own stored password.
            wlanText.setText("绑定校园网账号    " + manageStuNum.getCardno());
        }

        if (!manageStuNum.getLibPwd().equals("")) {
            libText.setText("绑定图书馆账号    " + manageStuNum.getCardno());
        }

        if (!manageStuNum.getPhoneNum().equals("")) {
            phoneText.setText("绑定手机号    " + manageStuNum.getPhoneNum());
        }

    }

    /*
     -------------------------------------------------------------------
     功能方法
     -------------------------------------------------------------------
      */

    //绑定教务账号
    private Object[] bindJwcAccount(String sno, String pwd) {
        // Returns a two-element array: index 0 holds an Integer code and index 1 holds a message.
        // The code is -1 when there is no network. It is -3 when no record is stored, the card
        // number is empty, or any step throws. Otherwise it is the server's code, where 0 means
        // success. The request blocks, so this must run off the main thread.
        String data = "";
        Object[] result = new Object[2];

        if (!ApiRequest.isNetworkAvailable(this)) {
            result[0] = -1;
            result[1] = "请检查网络连接";

        } else {
            try {
                StuInfoStore manageStuNum = new StuInfoStore(this);
                StuInfo stuInfo = manageStuNum.getStuInfo();

                // With no stored record or an empty card number, no request is sent and execution
                // falls through to the -3 result below.
                if (stuInfo != null) {
                    String cardno = stuInfo.getCardno();
                    if (!TextUtils.isEmpty(cardno)) {

                        String addr = "https://api.campus-app.example/user/bind/bind_sno";
                        String token = RequestFactory.create("", "", "");
                        // Only the password and sno are URL-encoded. The token and cardno go into
                        // the form body as they are, so reserved characters in them would change
                        // how the body is split.
                        data = String.format("token=%s&cardno=%s&sno=%s&sno_password=%s", token, cardno, URLEncoder.encode(sno, "UTF8"), URLEncoder.encode(pwd, "UTF8"));

                        HashMap<String, String> header = HeaderUtil.getHeaders();
                        FileDownloader fileDownloader = new FileDownloader(addr, data);
                        fileDownloader.setHeaders(header);
                        fileDownloader.setTimeouts(5, 5, 7);
                        String resp = fileDownloader.download();

                        JSONObject jo = new JSONObject(resp);
                        // A response without "code" reads as -1, so it is treated as a failure. A
                        // body that is not JSON makes the JSONObject constructor throw and ends at
                        // -3. For example, {"code":0} gives [0, "设置成功"], and
                        // {"code":2,"msg":"密码错误"} gives [2, "密码错误(2)"].
                        int code = jo.optInt("code", -1);
                        int m_ans = jo.optInt("data", -1);
                        String msg = jo.optString("msg");

                        result[0] = code;
                        if (code == 0) {
                            result[1] = "设置成功";
                        } else {
                            result[1] = msg + "(" + code + ")";
                        }

                        // This early return happens only after a parsed response. Every other path
                        // reaches the -3 assignment below.
                        return result;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            result[0] = -3;
            result[1] = "网络异常,请稍候再试(-3)";
        }

        return result;
    }

    //初始化教务处登陆框
    private void showJwcBindDialog() {
        // Each call builds a new form view and a new dialog and replaces the previous fields.
        // onOptionClick shows the dialog first and then sets this view as its content.
        jwcFormView = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_accountbinding_form, null);//初始化教务绑定对话框
        TextView jwcLoginLabel = (TextView) jwcFormView.findViewById(R.id.binding_title);
        jwcLoginLabel.setText("请绑定教务系统账号");

        jwcSnoInput = (EditText) jwcFormView.findViewById(R.id.username_input_edittxt);
        jwcSnoInput.setHint("请输入学号");
        // Requires the stuInfo field to be non-null. It is null when the page opened with no
        // stored record.
        jwcSnoInput.setText(stuInfo.getSno());
        jwcPwdInput = (EditText) jwcFormView.findViewById(R.id.pwd_input_edittxt);
        jwcPwdInput.setHint("请输入教务系统密码");

        // One watcher is shared by both inputs. Every text change reruns IsStringLegal(TYPE_JWC),
        // which recolors the login button.
        InputWatcher inputWatcher = new InputWatcher(TYPE_JWC);
        jwcSnoInput.addTextChangedListener(inputWatcher);
        jwcPwdInput.addTextChangedListener(inputWatcher);

        jwcLoginBtn = (TextView) jwcFormView.findViewById(R.id.login_btn);
        jwcHandler = new JwcBindHandler(this);
        {
            jwcLoginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fields are checked again on click because the button stays clickable
                    // while grey; IsStringLegal only changes its color.
                    if (IsStringLegal(TYPE_JWC)) {
                        closeKeybord();
                        // The trimmed values are captured as finals for the background task. These
                        // trimmed strings are what gets sent to the server and saved on success.
                        final String sno = jwcSnoInput.getText().toString().trim(), pwd = jwcPwdInput.getText().toString().trim();
                        // The dialog cannot be cancelled by back or by touching outside. It stays
                        // up until onNext dismisses it.
                        final ProgressDialog dialog = new ProgressDialog(AccountBindingActivity.this);
                        dialog.setTitle("绑定教务处账号");
                        dialog.setMessage("正在验证,请稍候");
                        dialog.setIndeterminate(true);
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();

                        // subscribe runs on the io scheduler, and results are observed on the main
                        // thread, so the toasts and view updates in onNext run on the UI thread.
                        // bindJwcAccount catches its own exceptions and always returns an array
                        // for onNext.
                        Observable.create(new ObservableOnSubscribe<Object>() {
                            @Override
                            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                                Object[] result = bindJwcAccount(sno, pwd);
                                AdStatistics.logEvent("account_op", "bind_sno, result=" + result[1] + ", sno=" + sno + ", pwdlen=" + pwd.length());
                                emitter.onNext(result);
                                emitter.onComplete();
                            }
                        }).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<Object>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                    }

                                    @Override
                                    public void onNext(Object o) {
                                        Object[] result = (Object[]) o;
                                        // The cast unboxes the Integer that bindJwcAccount stored
                                        // at index 0.
                                        int code = (int) result[0];
                                        String msg = (String) result[1];

                                        dialog.dismiss();

                                        // Network availability is checked again on the main
                                        // thread. If the connection drops after a failed request,
                                        // the user sees a network tip instead of the server message.
                                        if (code != 0 && !ApiRequest.isNetworkAvailable(AccountBindingActivity.this)) {
                                            Toast.makeText(AccountBindingActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();

                                        } else {

                                            Toast.makeText(AccountBindingActivity.this, msg, Toast.LENGTH_SHORT).show();

                                            // On success the steps run in this order. The record
                                            // is updated in memory. CourseStorage gets the new
                                            // credentials and empty course data. The record is
                                            // saved. The JWC cache is cleared and marked for
                                            // refresh, and the widget is refreshed.
                                            // refreshBindingLabels reads from the store, so
                                            // saveStuInfo must run before it or the label would
                                            // show the old account.
                                            if (code == 0) {
                                                StuInfoStore manager = new StuInfoStore(AccountBindingActivity.this);
                                                // The code assumes getStuInfo() returns a non-null record
                                                // here.
                                                StuInfo stuinfo = manager.getStuInfo();
                                                stuinfo.setSno(sno);
                                                stuinfo.setJwcPwd(pwd);

                                                //清空本地课表数据
                                                CourseStorage storage = new CourseStorage(AccountBindingActivity.this);
                                                storage.setSno(sno);
                                                storage.setPwd(pwd);
                                                storage.setCourseData("");

                                                manager.saveStuInfo(stuinfo);

                                                Log.d("acct_dbg", sno);

                                                // This second toast follows the server message shown
                                                // above.
                                                Toast.makeText(AccountBindingActivity.this, "账号设置成功", Toast.LENGTH_SHORT).show();

                                                JwcDataHelper jwcDataHelper = new JwcDataHelper(AccountBindingActivity.this);
                                                jwcDataHelper.clearData();
                                                jwcDataHelper.setNeedRefresh(true);

                                                ScheduleWidgetProvider_4_2.refreshWidget(AccountBindingActivity.this);


                                                //更新AccountBinding
                                                refreshBindingLabels();
                                                jwcDialog.dismiss();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                    }

                                    @Override
                                    public void onComplete() {
                                    }
                                });
                    }
                }
            });
        }

        // The dialog is created without content. onOptionClick sets the form as its content after
        // show().
        jwcDialog = new AlertDialog.Builder(this).create();

    }

    //初始化图书馆登陆框
    private void showLibBindDialog() {
        // Builds the library form the same way as the JWC form. Each call replaces the library
        // fields and creates a new dialog.
        libFormView = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_accountbinding_form, null);//初始化图书馆绑定对话框
        TextView libLoginLabel = (TextView) libFormView.findViewById(R.id.binding_title);
        libLoginLabel.setText("请绑定图书馆账号");

        libCardInput = (EditText) libFormView.findViewById(R.id.username_input_edittxt);
        libCardInput.setHint("请输入校园卡号");

        StuInfo stuInfo = new StuInfoStore(this).getStuInfo();
        // The card number is prefilled only when a non-empty one is stored. Otherwise the field
        // stays blank with its hint.
        if (stuInfo != null && stuInfo.getCardno() != null && !stuInfo.getCardno().equals("")) {
            libCardInput.setText(stuInfo.getCardno());
        }

        libPwdInput = (EditText) libFormView.findViewById(R.id.pwd_input_edittxt);
        libPwdInput.setHint("请输入图书馆密码");
        InputWatcher inputWatcher = new InputWatcher(TYPE_LIB);
        libPwdInput.addTextChangedListener(inputWatcher);
        libCardInput.addTextChangedListener(inputWatcher);

        libLoginBtn = (TextView) libFormView.findViewById(R.id.login_btn);
        libHandler = new LibLoginHandler(this);
        {
            libLoginBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (IsStringLegal(TYPE_LIB)) {
                        closeKeybord();
                        // The first submit creates the dialog with this title, and later submits
                        // only retitle and reuse it.
                        if (progressDialog == null)
                            progressDialog = DialogUtils.createProgressDialog(AccountBindingActivity.this, "正在验证图书馆账号");
                        else
                            progressDialog.setTitle("正在验证图书馆账号");
                        progressDialog.show();

                        String account_id = libCardInput.getText().toString().trim(), pwd = libPwdInput.getText().toString().trim();
                        // LibLoginTask runs on a new plain thread and reports through libHandler.
                        // That handler was created on the main thread in showLibBindDialog, so its
                        // handleMessage runs on the main thread.
                        LibLoginTask loginTask = new LibLoginTask(AccountBindingActivity.this, libHandler, account_id, pwd);
                        new Thread(loginTask).start();
                    }

                }
            });
        }

        libDialog = new AlertDialog.Builder(this).create();
    }

    //初始化校园网登陆框
    private void showCampusBindDialog() {
        // onOptionClick builds this form but then starts WifiLoginActivity, and campusDialog is
        // not shown there. The campus row label is updated later in onActivityResult.
        campusFormView = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_accountbinding_form, null);//初始化校园网绑定对话框
        TextView campusLoginLabel = (TextView) campusFormView.findViewById(R.id.binding_title);
        campusLoginLabel.setText("请绑定校园网账号");

        campusCardInput = (EditText) campusFormView.findViewById(R.id.username_input_edittxt);
        campusCardInput.setHint("请输入校园卡号");

        StuInfo stuInfo = new StuInfoStore(this).getStuInfo();
        if (stuInfo != null && stuInfo.getCardno() != null && !stuInfo.getCardno().equals("")) {
            campusCardInput.setText(stuInfo.getCardno());
        }

        campusPwdInput = (EditText) campusFormView.findViewById(R.id.pwd_input_edittxt);
        campusPwdInput.setHint("请输入校园网密码");
        InputWatcher inputWatcher = new InputWatcher(TYPE_CAMPUS_NET);
        campusPwdInput.addTextChangedListener(inputWatcher);
        campusCardInput.addTextChangedListener(inputWatcher);

        campusLoginBtn = (TextView) campusFormView.findViewById(R.id.login_btn);
        {
            campusLoginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Once both fields are non-empty, a click shows the completion toast, closes
                    // the dialog and rereads the labels.
                    if (IsStringLegal(TYPE_CAMPUS_NET)) {
                        closeKeybord();

                        Toast.makeText(getBaseContext(), "绑定完成", Toast.LENGTH_SHORT).show();
                        String account_id = campusCardInput.getText().toString().trim(), pwd = campusPwdInput.getText().toString().trim();
                        //账号绑定
                        campusDialog.dismiss();
                        refreshBindingLabels();
                    }
                }
            });
        }

        campusDialog = new AlertDialog.Builder(this).create();
    }

    //初始化绑定手机号对话框
    private void showPhoneBindDialog() {
        // Sending reveals the hidden confirmation row, and confirming only closes the keyboard.
        // The phone row in onOptionClick opens a web page instead of this form.
        phoneFormView = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_phonebinding_form, null);//手机绑定对话框
        phoneInput = (EditText) phoneFormView.findViewById(R.id.phoneno);
        phonePwdInput = (EditText) phoneFormView.findViewById(R.id.pwd_input_edittxt);

        InputWatcher phoneWatcher = new InputWatcher(TYPE_PHONE_SEND);
        InputWatcher pwdWatcher = new InputWatcher(TYPE_PHONE_CONFIRM);

        phoneInput.addTextChangedListener(phoneWatcher);
        phonePwdInput.addTextChangedListener(pwdWatcher);

        confirmLayout = (LinearLayout) phoneFormView.findViewById(R.id.confirm_text);  //未显示的密码框
        sendCodeText = (TextView) phoneFormView.findViewById(R.id.sendtext);
        sendCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only a non-empty number is required before the confirmation row is shown and the
                // tip is displayed.
                if (IsStringLegal(TYPE_PHONE_SEND)) {
                    closeKeybord();
                    confirmLayout.setVisibility(View.VISIBLE);
                    ShowTip("已经发送短信验证码，请注意查收");
                }
            }
        });

        confirmBtn = (TextView) phoneFormView.findViewById(R.id.comfirmbtn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (IsStringLegal(TYPE_PHONE_CONFIRM)) {
                    closeKeybord();
                }
            }
        });

        phoneDialog = new AlertDialog.Builder(this).create();
    }

    //按钮响应
    private void onOptionClick(View v) {
        // For the JWC and library rows, show() is called before setContentView, so the inflated
        // form replaces the whole AlertDialog content. Clearing FLAG_ALT_FOCUSABLE_IM lets the
        // form's EditTexts bring up the soft keyboard. AlertDialog sets that flag when it finds no
        // view that takes text input.
        switch (v.getId()) {
            case R.id.button_jwc: {
                showJwcBindDialog();
                jwcDialog.show();
                jwcDialog.setContentView(jwcFormView);
                jwcDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                break;
            }
            case R.id.button_lib: {
                showLibBindDialog();
                libDialog.show();
                libDialog.setContentView(libFormView);
                libDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                break;
            }
            case R.id.button_wifi: {
                showCampusBindDialog();
                // The result code is not checked here. onActivityResult refreshes the labels
                // whenever WifiLoginActivity returns.
                startActivityForResult(new Intent(this, WifiLoginActivity.class), 0);
                break;
            }
            case R.id.button_phone: {
                Log.d("acct_dbg", "Acount binding phone");
                StuInfo stuInfo = new StuInfoStore(this).getStuInfo();
                Intent intent1 = new Intent(this, ProgressWebviewActivity.class);
                // With no stored phone number, the page opens with the bind action and the card
                // number. With a stored number, it opens with the rebind action and also passes
                // the current number. This needs a non-null stored record.
                if (TextUtils.isEmpty(stuInfo.getPhoneNum())) {
                    intent1.putExtra("link", "https://web.campus-app.example/Card/user/mobile.html?action=bind&cardno=" + stuInfo.getCardno() + "&from=userinfo");
                } else {
                    intent1.putExtra("link", "https://web.campus-app.example/Card/user/mobile.html?action=rebind&cardno=" + stuInfo.getCardno() + "&mobile=" + stuInfo.getPhoneNum() + "&from=userinfo");
                }
                intent1.putExtra("title", "修改手机号");
                // 传递参数给下一个activity
                // 使用扩展的startActivity方法，可以在onActivityResult中返回参数，
                startActivityForResult(intent1, 0);
                break;
            }
            default:
                break;
        }
    }

    //跳过响应函数
    private void onSkipClicked() {
        // The schedule route is checked first, then the JWC-login route, which goes to BusSquare.
        // Any other route simply finishes.
        if ("ScheduleMainActivity".equals(fromActivity)) {
            launchSchedule();
        } else if (fromJwcLogin) {
            Toast.makeText(getBaseContext(), "可以在[设置]中进入本绑定账号页面", Toast.LENGTH_LONG).show();
            Intent intent = new Intent();
            intent.setClass(AccountBindingActivity.this, BusSquare.class);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The analytics session calls are paired with onResume and onPause so each visible period
        // is counted.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    //Toast简写
    public void ShowTip(String tip) {
        Toast.makeText(AccountBindingActivity.this, tip, Toast.LENGTH_SHORT).show();
    }

    //wlan返回值处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every returned activity, whatever its request or result code. This covers both
        // the WiFi page and the phone web page.
        refreshBindingLabels();
    }

    /*
    -------------------------------------------------------------------
    输入框相关事件类,检测组中EditText是否都输入了
    -------------------------------------------------------------------
     */
    public boolean IsStringLegal(int formType) {
        String _snoJwc = "", _pwdJwc = "";
        String _accountIdCampus = "", _pwdCampus = "";
        String _accountIdLib = "", _pwdLib = "";
        String phoneNum = "", phonePwd = "";
        boolean bLegal = true;

        int highlightedColor = Color.rgb(6, 169, 199);
        int normalColor = Color.rgb(221, 227, 235);

        switch (formType) {
            case TYPE_JWC:
                _snoJwc = jwcSnoInput.getText().toString();
                _pwdJwc = jwcPwdInput.getText().toString();
                // For JWC only the emptiness check trims. The click handler trims separately
                // before sending.
                if (_snoJwc.trim().equals("") || _pwdJwc.trim().equals("")) {
                    bLegal = false;
                    jwcLoginBtn.setTextColor(normalColor);
                } else {
                    jwcLoginBtn.setTextColor(highlightedColor);
                }
                break;
            case TYPE_CAMPUS_NET:
                _accountIdCampus = campusCardInput.getText().toString().trim();
                _pwdCampus = campusPwdInput.getText().toString().trim();
                if (_accountIdCampus.equals("") || (_pwdCampus.equals(""))) {
                    bLegal = false;
                    campusLoginBtn.setTextColor(normalColor);
                } else {
                    campusLoginBtn.setTextColor(highlightedColor);
                }
                break;
            case TYPE_LIB:
                _accountIdLib = libCardInput.getText().toString().trim();
                _pwdLib = libPwdInput.getText().toString().trim();
                if (_accountIdLib.equals("") || (_pwdLib.equals(""))) {
                    bLegal = false;
                    libLoginBtn.setTextColor(normalColor);
                } else {
                    libLoginBtn.setTextColor(highlightedColor);
                }
                break;
            case TYPE_PHONE_SEND:
                phoneNum = phoneInput.getText().toString().trim();
                if (phoneNum.equals(""))
                    bLegal = false;
                break;
            case TYPE_PHONE_CONFIRM:
                phonePwd = phonePwdInput.getText().toString().trim();
                if (phonePwd.equals("")) {
                    bLegal = false;
                    confirmBtn.setTextColor(normalColor);
                } else {
                    confirmBtn.setTextColor(highlightedColor);
                }
                break;
            default:
                bLegal = false;
                break;
        }
        return bLegal;
    }

    //关闭输入法
    public void closeKeybord() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is hidden for whichever form dialog currently holds it.
        if (imm.isActive()) {
            // Forms that have not been built yet are null and skipped. Any built form still held
            // in a field is asked to hide the keyboard.
            for (View form : new View[]{jwcFormView, libFormView, campusFormView, phoneFormView}) {
                if (form != null)
                    imm.hideSoftInputFromWindow(form.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /*
     -------------------------------------------------------------------
     内部类
     -------------------------------------------------------------------
      */
    public class InputWatcher implements TextWatcher {

        int inputType = 0;  //记录活动中类型

        public InputWatcher(int type) {
            inputType = type;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            // The return value is ignored here; only the recoloring side effect matters while
            // typing.
            IsStringLegal(inputType);
        }
    }

    /*
     -------------------------------------------------------------------
     handler内部类，处理子进程UI操作
     -------------------------------------------------------------------
      */

    private static class JwcBindHandler extends Handler {

        WeakReference<AccountBindingActivity> activityRef;
        AccountBindingActivity activity;

        public JwcBindHandler(AccountBindingActivity activity) {
            activityRef = new WeakReference<>(activity);
            this.activity = activityRef.get();
        }

        @Override
        public void handleMessage(Message msg) {
            String errorTip = "";

            // The shared progress dialog is dismissed before any branch, so this requires
            // progressDialog to be non-null.
            activity.progressDialog.dismiss();  //结束进度条
            switch (msg.what) {

                // Saves pendingSno and pendingJwcPwd into the stored record, then closes the JWC
                // dialog.
                case 6: //绑定成功
                    Toast.makeText(activity.getBaseContext(), "账号验证通过，绑定成功！", Toast.LENGTH_SHORT).show();
                    StuInfoStore stuinfoLoader = new StuInfoStore(activity);
                    StuInfo stuinfo = stuinfoLoader.getStuInfo();
                    stuinfo.setSno(activity.pendingSno);
                    stuinfo.setJwcPwd(activity.pendingJwcPwd);
                    stuinfoLoader.saveStuInfo(stuinfo);
                    activity.jwcDialog.dismiss();
                    break;
                case 1:
                    if (msg.obj instanceof String) {
                        errorTip = (String) msg.obj;
                        // An error message containing "课表" still saves the pending credentials,
                        // and the user is warned that the account could not be verified.
                        if (errorTip.contains("课表")) {
                            stuinfoLoader = new StuInfoStore(activity);
                            stuinfo = stuinfoLoader.getStuInfo();
                            stuinfo.setSno(activity.pendingSno);
                            stuinfo.setJwcPwd(activity.pendingJwcPwd);
                            stuinfoLoader.saveStuInfo(stuinfo);
                            Toast.makeText(activity.getBaseContext(), "账号已经绑定\n未能验证此账号，可能存在异常", Toast.LENGTH_SHORT).show();
                        } else {
                            activity.ShowTip(errorTip);
                        }
                    } else {
                        // A non-string obj is shown as a generic network failure.
                        errorTip = "网络错误，登录失败！";
                    }
                    activity.ShowTip(errorTip);
                    break;
                default:
                    break;
            }
            // The labels are reread after every message, including unknown codes.
            activity.refreshBindingLabels();
        }
    }

    /**
     * Looks up the activity from the weak reference on each message, and drops the message if the
     * activity is gone or finishing.
     */
    private static class LibLoginHandler extends Handler {
        WeakReference<AccountBindingActivity> activityRef;
        AccountBindingActivity activity;

        public LibLoginHandler(AccountBindingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            String errorTip = "";
            AccountBindingActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing())
                return;
            activity.progressDialog.dismiss();

            switch (msg.what) {
                // Code 1 means success, and obj carries the library token to store. The password
                // saved is read from libPwdInput when the message arrives, not from the value
                // captured at submit.
                case 1:
                    StuInfoStore stuinfoManager = new StuInfoStore(activity.getBaseContext());
                    StuInfo stuInfo = stuinfoManager.getStuInfo();
                    stuInfo.setLibPwd(activity.libPwdInput.getText().toString().trim());
                    stuInfo.setLib_token((String) msg.obj);
                    stuinfoManager.saveStuInfo(stuInfo);
                    activity.libDialog.dismiss();
                    activity.ShowTip("图书馆账号绑定成功");
                    break;

                // Code 15 is a card number error, 16 a password error and 0 a general or network
                // failure. In each case a string in obj replaces the default text.
                case 15:
                    if (msg.obj instanceof String) {
                        errorTip = (String) msg.obj;
                    } else {
                        errorTip = "校园卡号错误，登录失败！";
                    }
                    activity.progressDialog.dismiss();
                    activity.ShowTip(errorTip);
                    break;
                case 16:
                    if (msg.obj instanceof String) {
                        errorTip = (String) msg.obj;
                    } else {
                        errorTip = "图书馆密码错误，登录失败！";
                    }
                    activity.progressDialog.dismiss();
                    activity.ShowTip(errorTip);
                    break;

                case 0:
                    if (msg.obj instanceof String)
                        errorTip = (String) msg.obj;
                    else
                        errorTip = "登录失败！请检查网络";
                    activity.progressDialog.dismiss();
                    activity.ShowTip(errorTip);
                    break;
                default:
                    break;
            }
            // The labels are reread after every message, so a successful library binding shows the
            // card number on the library row.
            activity.refreshBindingLabels();
        }
    }


}
