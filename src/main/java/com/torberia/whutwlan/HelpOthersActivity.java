/*
 * Handles a help link opened by another user. The link is a VIEW intent whose URI query carries
 * the requester's network identifiers plus a name, gender, card number and a raw parameter.
 * onCreate parses these into authParams and the fields before initViews reads them. Tapping the
 * portal button opens WifiLoginActivity when no campus credentials are saved; otherwise it runs
 * PortalApi.login on a background thread with the saved username and password. The worker posts
 * the outcome to HelpOthersHandler, which runs on the main thread, dismisses the progress dialog
 * and turns the result code into a dialog, a toast or a redirect.
 */
package com.torberia.whutwlan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.torberia.bus.commen.DialogUtils;
import com.torberia.bus.main.R;
import com.torberia.countdown.BaseActivity;
import com.torberia.countdown.exception.CountdownException;
import com.torberia.whutwlan.bean.AuthParams;
import com.torberia.whutwlan.portal.PortalApi;
import com.torberia.whutwlan.config.PortalSettings;

import java.lang.ref.WeakReference;

/**
 * 别人求助这边的登录页
 */
public class HelpOthersActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes the worker thread puts in msg.what: one carries a portal result string, the
     * other a CountdownException message.
     */
    private static final int WHAT_PORTAL_RESULT = 1;
    private static final int WHAT_PORTAL_ERROR = 2;

    /**
     * Template shown on PORTAL_SUCCESS; before showing it, the handler replaces the placeholder
     * name with userName from the link.
     */
    private static final String MSG_AUTH_SUCCESS =
            "认证成功！李华同学已经可以上网啦，你的账号和密码不会告诉任何人的";
    private static final String MSG_LOGGED_ELSEWHERE =
            "你在其它位置已登录，如需继续共享校园网请再次认证";
    private static final String MSG_CARD_NO_WRONG =
            "校园卡号不正确";
    private static final String MSG_PASSWORD_WRONG =
            "密码不正确";
    /**
     * Also a template: on PORTAL_ERR_REGION the handler puts userName in place of the placeholder
     * name.
     */
    private static final String MSG_REGION_ERROR =
            "漫游异常，李华同学可能尚未连接WHUT-WLAN，或者需要重新生成求助链接";

    // 别人要求助的参数以及相关内容。
    private AuthParams authParams;
    /**
     * parseIntent fills these four as side effects, and initViews, the login thread and the
     * handler read them later, so parseIntent must run before any of those.
     */
    String userName;
    String gender;
    String cardNo;
    String rawParam;

    private TextView messageText;
    private TextView genderText;
    private Button portalButton;
    private AppCompatCheckBox checkBox;
    /**
     * Created along with the activity on the main thread, so its messages are delivered there; it
     * holds the activity only through a weak reference.
     */
    private HelpOthersHandler handler = new HelpOthersHandler(this);
    /**
     * Set in onClick when authentication starts, and cleared by the handler once a result arrives.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_others);

        // If any parameter is missing or invalid, the activity toasts the reason and finishes
        // before initViews, so views are never bound with a null userName or gender.
        try {
            authParams = parseIntent(getIntent());
        } catch (CountdownException e) {
            e.printStackTrace();
            Toast.makeText(this, "参数非法:"+ e.getMessage(), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Must come after parseIntent because it reads userName and gender.
        initViews();

        // set tool bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        // back
        findViewById(R.id.wifi_help_others_back_home).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    /**
     * @param intent intent中需要含有一个URI，包含多个参数。
     * @return AuthParams对象
     */
    private AuthParams parseIntent(Intent intent) throws CountdownException {
        if (intent == null) {
            throw new CountdownException("intent为空");
        }

        // Only ACTION_VIEW intents are accepted, that is, starts that come from opening a link.
        if (!intent.getAction().equals(Intent.ACTION_VIEW)) {
            throw new CountdownException("intent异常");
        }

        Uri data = intent.getData();
        if (data == null) {
            throw new CountdownException("intent异常");
        }

        // Each required query parameter is checked in turn, and the first absent one throws with
        // its own message. Only null is rejected, so an empty value passes. For example, a URI
        // without nas_ip fails at that check even if every later key is present.
        String mac = data.getQueryParameter("mac");
        if (mac == null) {
            throw new CountdownException("mac为空");
        }

        String nasIp = data.getQueryParameter("nas_ip");
        if (nasIp == null) {
            throw new CountdownException("nas_ip为空");
        }

        String userIp = data.getQueryParameter("user_ip");
        if (userIp == null) {
            throw new CountdownException("user_ip为空");
        }

        String acId = data.getQueryParameter("ac_id");
        if (acId == null) {
            throw new CountdownException("ac_id为空");
        }

        // userName, gender, cardNo and rawParam are stored on the activity, while the four network
        // values go only into the returned AuthParams.
        userName = data.getQueryParameter("name");
        if (userName == null) {
            throw new CountdownException("未传入姓名");
        }

        gender = data.getQueryParameter("gender");
        if (gender == null) {
            throw new CountdownException("未传入性别");
        }

        cardNo = data.getQueryParameter("user");
        if (cardNo == null) {
            throw new CountdownException("未传入求助者卡号");
        }

        rawParam = data.getQueryParameter("raw");
        if (rawParam == null) {
            throw new CountdownException("未传入raw");
        }

        // The constructor takes userIp before nasIp, which is not the order in which they were
        // read.
        return new AuthParams(mac, userIp, nasIp, acId);
    }

    private void initViews() {
        portalButton = (Button) findViewById(R.id.wifi_help_others_portal_btn);
        messageText = (TextView) findViewById(R.id.wifi_help_others_text);
        checkBox = (AppCompatCheckBox)
                findViewById(R.id.wifi_help_others_checkbox);
        genderText = (TextView)
                findViewById(R.id.wifi_help_others_gender_text);

        messageText.setText("即将为"+ userName +"同学认证校园网");
        // Only the value "1" selects the male pronoun; any other gender value, including an empty
        // one, shows the female pronoun.
        genderText.setText("匿名为"+ (gender.equals("1") ? "他" : "她") +"认证");

        portalButton.setOnClickListener(this);
    }


    @Override
    protected void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wifi_help_others_portal_btn:
                final PortalSettings settings = new PortalSettings(this);
                // Saved credentials are read from PortalSettings on every click. An empty username
                // or password sends the user to the login screen instead of authenticating.
                if (settings.getCardNo().equals("") || settings.getCardPwd().equals("")) {// 没有学号密码将其引导至登陆界面
                    Intent intent = new Intent(this, WifiLoginActivity.class);
                    startActivity(intent);
                    break;
                } else {

                    // Read on the main thread before the worker starts, so the thread uses the
                    // checkbox state at the moment of the click.
                    final boolean isChecked = checkBox.isChecked();

                    // 转圈圈
                    progressDialog = DialogUtils.createProgressDialog(this, "正在认证");
                    progressDialog.show();

                    // 开启网络认证线程
                    new Thread() {
                        @Override
                        public void run() {
                            // Obtained from the handler so it is delivered to HelpOthersHandler on
                            // the main thread, whichever branch fills it in.
                            Message msg = handler.obtainMessage();
                            try {
                                String result = PortalApi.login(
                                        isChecked,
                                        rawParam,
                                        cardNo,
                                        settings.getCardNo(),
                                        settings.getCardPwd(),
                                        authParams);
                                // A PORTAL_LOGOUT result triggers exactly one repeat of the same
                                // call. If the repeat also returns PORTAL_LOGOUT, that is the
                                // string the handler receives.
                                if (result.equals("PORTAL_LOGOUT")) {// 其它位置已登录时重试一次
                                    result = PortalApi.login(
                                            isChecked,
                                            rawParam,
                                            cardNo,
                                            settings.getCardNo(),
                                            settings.getCardPwd(),
                                            authParams);
                                }
                                msg.what = WHAT_PORTAL_RESULT;
                                msg.obj = result;
                            } catch (CountdownException e) {
                                e.printStackTrace();
                                msg.what = WHAT_PORTAL_ERROR;
                                msg.obj = e.getMessage();
                            }
                            // Sent in both outcomes, so the progress dialog is always dismissed
                            // while the activity still exists.
                            handler.sendMessage(msg);
                        }
                    }.start();

                }
                break;
            default:
                break;
        }
    }

    /**
     * Static and holding only a weak reference, so a pending message does not keep a finished
     * activity alive; if the activity has been collected or is finishing, the message is dropped.
     */
    private static class HelpOthersHandler extends Handler {
        private WeakReference<HelpOthersActivity> activityRef;

        public HelpOthersHandler(HelpOthersActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HelpOthersActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                // Dismissed before any code is handled, so the spinner closes for results, errors
                // and unknown codes alike.
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                    activity.progressDialog = null;
                }
                switch (msg.what) {
                    case WHAT_PORTAL_RESULT:
                        String resultPortal = (String) msg.obj;
                        // Known result codes map to fixed messages. PORTAL_ERR_PWD and
                        // PORTAL_ERR_CARDNO also open WifiLoginActivity so credentials can be
                        // entered again. Any other string is shown as it is in a dialog.
                        switch (resultPortal) {
                            case "PORTAL_SUCCESS":
                                showDialog(activity, MSG_AUTH_SUCCESS.replace("李华",
                                        activity.userName));
                                break;
                            case "PORTAL_LOGOUT":
                                showDialog(activity, MSG_LOGGED_ELSEWHERE);
                                break;
                            case "PORTAL_ERR_PWD":
                                Toast.makeText(activity, MSG_PASSWORD_WRONG, Toast.LENGTH_LONG).show();
                                Intent intent1 = new Intent(activity, WifiLoginActivity.class);
                                activity.startActivity(intent1);
                                break;
                            case "PORTAL_ERR_CARDNO":
                                Toast.makeText(activity, MSG_CARD_NO_WRONG, Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(activity, WifiLoginActivity.class);
                                activity.startActivity(intent);
                                break;
                            case "PORTAL_ERR_REGION":
                                showDialog(activity, MSG_REGION_ERROR.replace("李华", activity.userName));
                                break;
                            default:
                                showDialog(activity, (String) msg.obj);
                                break;
                        }
                        break;
                    case WHAT_PORTAL_ERROR:
                        Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * Shows a plain message dialog whose single button only closes it.
         */
        private void showDialog(Activity activity, String message) {
            new AlertDialog.Builder(activity).setMessage(message)
                    .setNegativeButton("我知道了", null).show();
        }
    }

}
