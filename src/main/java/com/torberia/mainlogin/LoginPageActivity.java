/*
 * Collects a student number and password, sends them to the login API on a worker thread and, on
 * success, stores the returned student record and marks the account logged in before closing with
 * RESULT_OK. The login button's text color doubles as its enabled flag: the shared input watcher
 * and the click handler both call checkJwcLoginString to set it. A click with both fields filled
 * shows a progress dialog and starts LoginTask. LoginTask hex-encodes an AES encryption of the
 * password, posts the form, sorts the reply into a message code and sends it to LoginHandler.
 * LoginHandler, created on the main thread, closes the dialog and acts on the code.
 */
package com.torberia.mainlogin;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.torberia.bus.commen.ProgressWebviewActivity;
import com.torberia.bus.commen.DialogUtils;
import com.torberia.bus.commen.FileDownloader;
import com.torberia.bus.commen.ApiRequest;
import com.torberia.bus.main.R;
import com.torberia.campus_md.utils.AccountState;
import com.torberia.campus_md.utils.CookieFlagStore;
import com.torberia.countdown.exception.CountdownException;

import java.lang.ref.WeakReference;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPageActivity extends AppCompatActivity {

    private EditText snoInput;
    private EditText pwdInput;
    private TextView loginButton;
    private ImageView questionButton;
    private Dialog loadingDialog;
    private LoginHandler handler;

    /**
     * What LoginTask sends for replies it cannot classify, unparsable JSON or a download failure;
     * LoginHandler only closes the dialog for it.
     */
    private static final int MSG_NONE = 0;

    private String inputSno;
    private String inputPassword;

    /**
     * The button's current text color is compared against these values to decide whether a click
     * logs in, so the two must stay distinct.
     */
    private final int enabledTextColor = Color.rgb(6, 169, 199);
    private final int disabledTextColor = Color.rgb(221, 227, 235);

    /**
     * Both strings become raw bytes in encryptPassword: the key must encode to 16, 24 or 32 bytes
     * for AES and the IV to exactly 16 bytes for CBC.
     */
    private String aesKey = "YOUR_LOGIN_KEY16";
    private String aesIv = "TOKEN123token123";

    private final String hexDigits = "0123456789abcdef";

    /**
     * Passed to CookieFlagStore.setCardsOrder after a successful login; LoginWebViewActivity
     * passes the same literal.
     */
    private static final String DEFAULT_ACCOUNT = "0164352";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_page);
        initViews();
        initListeners();
    }

    private void initViews() {
        snoInput = (EditText) findViewById(R.id.sno_input_edittxt);
        pwdInput = (EditText) findViewById(R.id.pwd_input_edittxt);
        loginButton = (TextView) findViewById(R.id.login_btn);
        questionButton = (ImageView) findViewById(R.id.login_question);
    }

    private void initListeners() {
        // One watcher instance serves both fields; type 0 makes it re-run checkJwcLoginString on
        // every edit.
        LoginInputWatcher watcher = new LoginInputWatcher(0);
        snoInput.addTextChangedListener(watcher);
        pwdInput.addTextChangedListener(watcher);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-evaluated right before the color test so the decision matches the current
                // text, whatever the last watcher callback saw.
                LoginPageActivity.this.checkJwcLoginString();

                //登录按钮为开启状态时
                if (loginButton.getCurrentTextColor() == enabledTextColor) {

                    // The dialog is created once and reused by later attempts; LoginHandler
                    // dismisses it when a reply arrives.
                    if (loadingDialog == null) {
                        loadingDialog = DialogUtils.createProgressDialog(LoginPageActivity.this, "正在登录");
                    } else {
                        loadingDialog.setTitle("正在登录");
                    }
                    loadingDialog.show();

                    // Trimmed values are sent, matching the emptiness rule in checkJwcLoginString,
                    // so " 123 " is sent as "123".
                    inputSno = snoInput.getText().toString().trim();
                    inputPassword = pwdInput.getText().toString().trim();
                    LoginTask loginTask = new LoginTask(LoginPageActivity.this, inputSno, inputPassword);
                    // The network call runs off the main thread; its outcome comes back only
                    // through handler messages.
                    new Thread(loginTask).start();
                }else {
                    Toast.makeText(LoginPageActivity.this, "请完善相关信息后点击登录", Toast.LENGTH_LONG).show();
                }
            }
        });
        questionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginPageActivity.this, ProgressWebviewActivity.class);
                intent.putExtra("link", "https://web.campusapp.example/feedback/index/login.html");
                LoginPageActivity.this.startActivity(intent);
            }
        });
        // Assigned in onCreate, before any click can be handled, so LoginTask finds the handler
        // set.
        handler = new LoginHandler(this);
    }

    public void checkJwcLoginString() {
        String sno = snoInput.getText().toString();
        String pwd = pwdInput.getText().toString();
        // Both fields must hold a non-blank character: "  " as the student number leaves the
        // button disabled even when a password is typed.
        if (!sno.trim().equals("") && !pwd.trim().equals("")) {
            loginButton.setTextColor(enabledTextColor);
        } else {
            loginButton.setTextColor(disabledTextColor);
        }
    }

    /**
     * 关闭键盘事件
     */
    public void closeKeybord() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the soft keyboard using the window's root view token, only when the input method
        // manager reports it active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    private void onLoginResponse(String loginResult) {
        JSONObject originalObj = null;
        StuInfo stuInfo = null;
        try {
            // Only the "data" object of the reply becomes the student record; this screen passes 1
            // to StuInfo where the web login passes 0.
            originalObj = (JSONObject) new JSONObject(loginResult).get("data");
            stuInfo = new StuInfo(originalObj, 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Persists the record first, then flags the account logged in and sets up cookie data, and
        // only then returns RESULT_OK with the launching intent and closes.
        StuInfoStore stuInfoLoader = new StuInfoStore(this);
        stuInfoLoader.saveStuInfo(stuInfo);
        String nameStr = stuInfo.getName();
        Toast.makeText(getBaseContext(), "登录成功!\n" + nameStr + "  欢迎回来",
                Toast.LENGTH_SHORT).show();

        new AccountState(this).setLoggedIn(true);
        CookieFlagStore cookieFlagStore = new CookieFlagStore(getBaseContext());
        cookieFlagStore.setCardsOrder(DEFAULT_ACCOUNT);
        cookieFlagStore.initCookieData();
        setResult(RESULT_OK, this.getIntent());
        LoginPageActivity.this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 判断按钮状态变更的监听器
     *
     */
    public class LoginInputWatcher implements TextWatcher {
        //triggerType = 0 教务系统按钮
        int triggerType = 0;

        /**
         * Only type 0 is handled in onTextChanged; any other value makes the watcher do nothing.
         */
        public LoginInputWatcher(int type) {
            this.triggerType = type;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            switch (triggerType) {
                case 0:
                    checkJwcLoginString();
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Holds the activity weakly so a pending message does not keep a closed screen alive; once it
     * has been collected, messages are dropped.
     */
    private static class LoginHandler extends Handler {

        WeakReference<LoginPageActivity> activityRef;

        public LoginHandler(LoginPageActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final LoginPageActivity activity;
            activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Each message that reaches a live activity closes the progress dialog first,
            // including code 0, which shows nothing else.
            activity.loadingDialog.dismiss();
            switch (msg.what) {
                // 网络异常
                case 2:
                    Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                // 登录成功
                case 3:
                    // msg.obj carries the re-serialized JSON reply that LoginTask classified as a
                    // success.
                    activity.onLoginResponse((String) msg.obj);
                    break;
                // 用户名或密码错误
                case 6:
                    Toast.makeText(activity, "用户名或密码错误", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Inner class, so it reads the activity's key, IV and handler directly; each instance runs
     * once on its own thread, and run normally ends by sending one message.
     */
    class LoginTask implements Runnable {
        private Context context;
        private String sno, password;

        public LoginTask(Context context, String sno, String pwd) {
            this.context = context;
            this.sno = sno;
            this.password = pwd;
        }

        @Override
        public void run() {
            Message message = new Message();
            // Without a network no request is made; code 2 carries the text that the handler shows
            // as a toast.
            if (ApiRequest.isNetworkAvailable(context)) {
                String pwd = encryptPassword(password);
                // Form body of the shape sno=<number>&password=<hex>, e.g. sno "123" with password
                // "abc" gives "sno=123&password=" followed by 32 hex digits.
                String body = "sno=" + sno + "&" + "password=" + pwd;
                FileDownloader downloader = new FileDownloader("https://api.campusapp.example/one/user/login", body);
                try {
                    String string;
                    string = downloader.request();
                    Log.d("login_api", "response result is " + string);
                    JSONObject resultObj = new JSONObject(string);
                    String result = resultObj.toString();
                    Log.d("login_api", "resultObj.toString is " + result);
                    // Replies are sorted by searching the JSON text: the success marker is tested
                    // before the error text, so a reply containing both counts as a success, and
                    // anything else becomes code 0.
                    if (result.contains("X_SNO")) {
                        Log.d("login_api", "登录成功");
                        message.what = 3;
                        message.obj = resultObj.toString();
                        handler.sendMessage(message);
                    } else if (result.contains("用户名或密码错误")) {
                        message.what = 6;
                        handler.sendMessage(message);
                    } else {
                        message.what = MSG_NONE;
                        handler.sendMessage(message);
                    }
                } catch (CountdownException e) {
                    e.printStackTrace();
                    message.what = MSG_NONE;
                    handler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    message.what = MSG_NONE;
                    handler.sendMessage(message);
                }
            } else {
                message.what = 2;
                message.obj = "网络异常，请先保证网络通畅";
                handler.sendMessage(message);
            }
        }

        private String encryptPassword(String originalString) {
            String encryptedPwd = "";
            byte[] raw = aesKey.getBytes();
            SecretKeySpec key = new SecretKeySpec(raw, "AES");
            Cipher cipher;
            try {
                // Zero-byte padding fills the last block with zeros, so "abc" (3 bytes) encrypts
                // to one 16-byte block.
                cipher = Cipher.getInstance("AES/CBC/ZeroBytePadding");
                IvParameterSpec iv = new IvParameterSpec(aesIv.getBytes());
                cipher.init(Cipher.ENCRYPT_MODE, key, iv);
                byte[] byteRes = cipher.doFinal(originalString.getBytes());
                encryptedPwd = toHex(byteRes);
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            }
            // Any crypto failure leaves the result empty and an empty string is returned, so the
            // request still goes out with an empty password value.
            if (encryptedPwd.equals("") || encryptedPwd.equals("学号格式有误")) {
                return "";
            } else {
                return encryptedPwd;
            }
        }

        private String toHex(byte[] bytes) {
            if (bytes == null) {
                return "";
            }
            // Two hex digits per byte, high nibble first, so the buffer is sized to twice the
            // input length.
            final StringBuffer sb = new StringBuffer(bytes.length * 2);
            for (int i = 0; i < bytes.length; i++) {
                appendHexByte(sb, bytes[i]);
            }
            return sb.toString();
        }

        private void appendHexByte(StringBuffer sb, byte b) {
            // Masking with 0x0f undoes sign extension: byte 0xff is -1, -1 >> 4 is still -1, and
            // -1 & 0x0f is 15, giving "ff"; 0x3c gives "3c".
            sb.append(hexDigits.charAt((b >> 4) & 0x0f)).append(hexDigits.charAt(b & 0x0f));
        }
    }
}
