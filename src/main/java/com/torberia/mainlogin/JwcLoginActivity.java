/*
 * Runs a staged login through three dialog forms, each inflated once in onCreate. A successful
 * academic-affairs or campus-card result saves the returned StuInfo, sets the login and card
 * preferences, and swaps in a library-password dialog. Success there stores the library password,
 * opens BusSquare and finishes the activity. Results arrive as Messages on three Handlers that
 * hold the activity weakly and dismiss the shared progressDialog. Text watchers recolor each login
 * button as its fields empty or fill, and one focus listener highlights the label and underline of
 * the focused field.
 */
package com.torberia.mainlogin;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.torberia.assistant.MyPreference;
import com.torberia.bus.main.R;
import com.torberia.campus_md.BusSquare;
import com.torberia.campus_md.utils.AppPreferences;
import com.torberia.campus_md.utils.SettingsPrefs;
import com.torberia.extraapps.teacherclass.DesCipher;

import java.lang.ref.WeakReference;

public class JwcLoginActivity extends AppCompatActivity {


	/**
	 * Stored through setCardsOrder after an academic-affairs login. LIB_CODE below is stored after
	 * a campus-card login instead.
	 */
	private static final String JWC_CODE = "016435";
	private static final String LIB_CODE = "0645";

	LinearLayout cardForm, jwcForm;
	private LinearLayout libForm;

	TextView jwcLoginButton;
	TextView cardLoginButton;
	TextView libLoginButton;

	AlertDialog cardDialog;
	AlertDialog jwcDialog;
	AlertDialog libDialog;

	@Override
	@SuppressLint("InlinedApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must come before setContentView, which would make it throw, so it sits
		// above the layout call.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);//隐藏了标题栏
		// On API 21 and above the layout extends under status and navigation bars made fully
		// transparent.
		if (Build.VERSION.SDK_INT >= 21) {//如果当前系统版本大于5.0，则把状态栏全透明
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
					| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
			window.getDecorView().setSystemUiVisibility(option);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
			window.setNavigationBarColor(Color.TRANSPARENT);
		}
		setContentView(R.layout.activity_jwc_login);

		// Must exist before the init methods run, because each one registers it on its inputs.
		// initCardLoginDiaog must also run before initLibLoginDialog, which sets a listener on
		// jwcFormShowButton found in the card form; the reverse order would reach a null button.
		focusHighlighter = new FocusHighlightListener();
		initCardLoginDiaog();
		initJwcLoginDialog();
		initLibLoginDialog();
		loginTextImage = (ImageView) findViewById(R.id.login_text);
		loginTextImage.getViewTreeObserver().addOnGlobalLayoutListener(new CircularRevealListener(this));
		loginTextImage.setOnClickListener(new ShowJwcLoginDialogListener(this));//注册监听函数

		// Each handler keeps only a weak reference, so a pending result message does not keep a
		// finished activity alive.
		jwcLoginHandler = new JwcLoginHandler(this);
		libLoginHandler = new LibLoginHandler(this);
		cardLoginHandler = new CardLoginHandler(this);
	}

	private FocusHighlightListener focusHighlighter;

	ImageView loginTextImage;

	final int highlightColor = Color.rgb(6, 169, 199);

	private final int unfocusedColor = Color.GRAY;

	private final int disabledColor = Color.rgb(221, 227, 235);

	Dialog progressDialog;


	//教务处表单控件
	private TextView snoLabel;

	private LinearLayout snoLine;
	private TextView pwdLabel;

	private LinearLayout pwdLine;


	//校园卡表单控件
	private TextView cardNoLabel;

	private LinearLayout cardNoLine;
	private TextView cardPwdLabel;

	private LinearLayout cardPwdLine;


	//图书馆表单控件
	private TextView libPwdLabel;

	private LinearLayout libPwdLine;


	private TextView welcomeText;

	private ImageView cardLoginHelp;
	private ImageView libLoginHelp;
	private ImageView jwcLoginHelp;

	private TextView cardFormShowButton;
	private TextView jwcFormShowButton;

	private TextView libIgnoreButton;



	/**
	 * Result codes read by JwcLoginHandler and CardLoginHandler. A code means something only to
	 * the handler it is sent to.
	 */
	private static final int CARD_LOGIN_INFO_INVALID_TOAST = 0;
	private static final int CARD_LOGIN_FAILED_TOAST = 1;
	private static final int NETWORK_FAILED_TOAST = 2;
	private static final int CARD_LOGIN_SUCCESS = 3;
	private static final int CARD_INVALID = 5;


	private static final int JWC_INFO_INVALID_TOAST = 4;


	/**
	 * Shares value 1 with CARD_LOGIN_FAILED_TOAST. The two stay apart only because library results
	 * go to LibLoginHandler, which also reads a bare 0 as a network failure.
	 */
	private static final int LIB_LOGIN_COMPLETED = 1;


	private static final int LIB_CARDNO_INVALID = 15;
	private static final int LIB_PWD_INVALID = 16;

	/**
	 * Tell a LoginTextWatcher which form to recheck.
	 */
	private static final int TYPE_JWC = 0;
	private static final int TYPE_CARD = 1;
	private static final int TYPE_LIB = 2;

	//登录表单控件值：
	EditText snoInput;
	EditText pwdInput;

	EditText cardNoInput;
	EditText cardPwdInput;
	EditText libPwdInput;

	/**
	 * Read by LibLoginHandler on success and written into the stored StuInfo, so it must hold the
	 * entered password before that message arrives.
	 */
	String libPassword;

	String cardNumber;
	String cardPassword;


	JwcLoginHandler jwcLoginHandler;
	LibLoginHandler libLoginHandler;
	CardLoginHandler cardLoginHandler;


	/**
	 * Handles academic-affairs login results. Every message first dismisses progressDialog, so the
	 * dialog must be set before any result is sent. CARD_LOGIN_SUCCESS expects a StuInfo in
	 * msg.obj.
	 */
	static class JwcLoginHandler extends Handler {
		WeakReference<JwcLoginActivity> activityRef;

		public JwcLoginHandler(JwcLoginActivity activity) {
			activityRef = new WeakReference<JwcLoginActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// A message arriving after the activity is collected is dropped.
			JwcLoginActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			activity.progressDialog.dismiss();

			switch (msg.what) {
			case JWC_INFO_INVALID_TOAST:
				Toast.makeText(activity.getBaseContext(), "用户名或密码为空，登录失败！", Toast.LENGTH_SHORT).show();
				break;
			case CARD_INVALID:
				Toast.makeText(activity.getBaseContext(), "用户名或密码错误，登录失败！", Toast.LENGTH_SHORT).show();
				break;
			case NETWORK_FAILED_TOAST:
				Toast.makeText(activity.getBaseContext(), "网络错误，登录失败！", Toast.LENGTH_SHORT).show();
				break;
			case CARD_LOGIN_INFO_INVALID_TOAST:
				Toast.makeText(activity.getBaseContext(), "登录出错！请检查网络，学号和密码", Toast.LENGTH_SHORT).show();
				break;
			case CARD_LOGIN_FAILED_TOAST:
				Toast.makeText(activity.getBaseContext(), "登录异常！请检查网络，学号和密码", Toast.LENGTH_SHORT).show();
				break;
			case CARD_LOGIN_SUCCESS:
				StuInfo stuInfo = (StuInfo) msg.obj;

				Toast.makeText(activity.getBaseContext(), "教务处登录成功！" + stuInfo.getName(), Toast.LENGTH_SHORT).show();

				// The user is marked logged in and StuInfo is saved before the library step, so
				// LibLoginHandler can later reload the record and add the library password.
				new SettingsPrefs(activity.getBaseContext()).setLoggedIn(true);//设置登录状态

				new StuInfoStore(activity.getBaseContext()).saveStuInfo(stuInfo);//保存用户信息
				// 旧版教务处页面读取 MyPreference 中加密保存的登录名和密码
				try {
					MyPreference.getInstance(activity).setJwcLoginName(DesCipher.encrypt(stuInfo.getSno(), "DES_KEY_PLACEHOLDER"));
					MyPreference.getInstance(activity).setJwcPassword(DesCipher.encrypt(stuInfo.getJwcPwd(), "DES_KEY_PLACEHOLDER"));
					MyPreference.getInstance(activity).setJwcStudentName(stuInfo.getName());
				} catch (Exception e) {
					e.printStackTrace();
				}

				Log.d("appdebug", "登录信息：" + stuInfo.toString());

				AppPreferences appPrefs = new AppPreferences(activity.getBaseContext());
				appPrefs.setCardsOrder(JWC_CODE);

				// Academic-affairs users are marked as bachelor students; the card path sets
				// false.
				appPrefs.setBachelor(true);//本科生


				activity.welcomeText.setText("欢迎您，" + stuInfo.getName());

				activity.jwcDialog.dismiss();
				activity.libDialog.show();
				// Set after show() because an AlertDialog installs its own layout when first
				// shown, which would replace a form set earlier. The form bypasses the builder, so
				// the alert keeps FLAG_ALT_FOCUSABLE_IM, and clearing it next lets the soft
				// keyboard open for the password field.
				activity.libDialog.setContentView(activity.libForm);
				//弹出窗口可编辑
				activity.libDialog.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

				break;

			default:
				break;
			}
		}
	}


	//图书馆登录回调函数，登录完成，进入首页
	static class LibLoginHandler extends Handler {
		/**
		 * Holds the activity weakly like the other handlers, but dismisses progressDialog inside
		 * each known case rather than before the switch.
		 */
		WeakReference<JwcLoginActivity> activityRef;

		public LibLoginHandler(JwcLoginActivity activity) {
			activityRef = new WeakReference<JwcLoginActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			JwcLoginActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case 0:
				activity.progressDialog.dismiss();
				Toast.makeText(activity.getBaseContext(), "登录失败！请检查网络", Toast.LENGTH_LONG).show();
				break;
			case LIB_CARDNO_INVALID:
				activity.progressDialog.dismiss();
				Toast.makeText(activity.getBaseContext(), "校园卡号错误，登录失败！", Toast.LENGTH_LONG).show();
				break;
			case LIB_PWD_INVALID:
				activity.progressDialog.dismiss();
				Toast.makeText(activity.getBaseContext(), "图书馆密码错误，登录失败！", Toast.LENGTH_LONG).show();
				break;

			// Success dismisses progressDialog before the activity is finished.
			case LIB_LOGIN_COMPLETED:
				activity.progressDialog.dismiss();
				// 保存图书馆密码

				StuInfoStore infoStore = new StuInfoStore(activity.getBaseContext());
				// Reloads the record saved by the earlier login step and adds the library
				// password, so the stored StuInfo holds both.
				StuInfo stuInfo = infoStore.getStuInfo();
				stuInfo.setLibPwd(activity.libPassword);
				infoStore.saveStuInfo(stuInfo);
				Log.d("appdebug", stuInfo.toString());
				activity.libDialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(activity.getBaseContext(), BusSquare.class);
				activity.startActivity(intent);
				// Finishing after the start removes the login screen from the back stack, so Back
				// from BusSquare does not return here.
				activity.finish();

				break;

			default:
				break;
			}
		}
	}


	//校园卡登录页面反馈
	static class CardLoginHandler extends Handler {


		/**
		 * Handles campus-card results. Success mirrors JwcLoginHandler but marks the user
		 * non-bachelor, stores LIB_CODE and writes nothing to MyPreference.
		 */
		WeakReference<JwcLoginActivity> activityRef;

		public CardLoginHandler(JwcLoginActivity activity) {
			activityRef = new WeakReference<JwcLoginActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			JwcLoginActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			activity.progressDialog.dismiss();

			switch (msg.what) {
				case CARD_LOGIN_INFO_INVALID_TOAST:
					Toast.makeText(activity.getBaseContext(), "登录出错！请检查网络，校园卡号和密码", Toast.LENGTH_SHORT).show();
					break;
				case NETWORK_FAILED_TOAST:
					Toast.makeText(activity.getBaseContext(), "网络错误，登录失败！", Toast.LENGTH_SHORT).show();
					break;
				case CARD_LOGIN_FAILED_TOAST:
					Toast.makeText(activity.getBaseContext(), "登录异常！请检查网络，校园卡号和密码", Toast.LENGTH_SHORT).show();
					break;
				case CARD_LOGIN_SUCCESS://登录结果
					StuInfo stuInfo = (StuInfo) msg.obj;
					Toast.makeText(activity.getBaseContext(), "登录成功！" + stuInfo.getName(), Toast.LENGTH_SHORT).show();
					new SettingsPrefs(activity.getBaseContext()).setLoggedIn(true);//设置登录状态

					new StuInfoStore(activity.getBaseContext()).saveStuInfo(stuInfo);//保存用户信息
					Log.d("appdebug", "登录信息：" + stuInfo.toString());

					AppPreferences appPrefs = new AppPreferences(activity.getBaseContext());
					appPrefs.setBachelor(false);//只有校园卡登录的设置非本科生
					appPrefs.setCardsOrder(LIB_CODE);


					activity.welcomeText.setText("欢迎您，" + stuInfo.getName());
					activity.cardDialog.dismiss();
					activity.libDialog.show();
					activity.libDialog.setContentView(activity.libForm);
					//弹出窗口可编辑
					activity.libDialog.getWindow().clearFlags(
							WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

					break;

				case CARD_INVALID:
					Toast.makeText(activity.getBaseContext(), "用户名或密码错误，登录失败！", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;


			}
		}

	
	}


	/**
	 * Inflates the academic-affairs form, keeps its views in fields for the focus listener and the
	 * checks, and wires its buttons. jwcDialog is created without content, and jwcForm is kept in
	 * a field for it.
	 */
	public void initJwcLoginDialog(){

		jwcForm = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_jwclogin_form,null);//解析登录表单					
		snoLabel = (TextView) jwcForm.findViewById(R.id.sno_txt);
		snoInput = (EditText) jwcForm.findViewById(R.id.sno_input_edittxt);
		snoLine = (LinearLayout) jwcForm.findViewById(R.id.sno_line);

		pwdLabel = (TextView) jwcForm.findViewById(R.id.pwd_txt);
		pwdInput = (EditText) jwcForm.findViewById(R.id.pwd_input_edittxt);
		pwdLine = (LinearLayout) jwcForm.findViewById(R.id.pwd_line);

		jwcLoginButton = (TextView) jwcForm.findViewById(R.id.login_btn);

		jwcLoginHelp = (ImageView) jwcForm.findViewById(R.id.login_question);

		cardFormShowButton = (TextView) jwcForm.findViewById(R.id.card_form_show_btn);

		snoInput.setOnFocusChangeListener(focusHighlighter);
		pwdInput.setOnFocusChangeListener(focusHighlighter);

		// One watcher serves both inputs. Because it rechecks both fields, an edit in either one
		// re-evaluates the button.
		LoginTextWatcher inputTextWatcher = new LoginTextWatcher(TYPE_JWC);
		
		snoInput.addTextChangedListener(inputTextWatcher);
		pwdInput.addTextChangedListener(inputTextWatcher);

		jwcLoginButton.setOnClickListener(new JwcLoginClickListener(this));
		jwcLoginHelp.setOnClickListener(new JwcLoginPageClickListener(this));

		cardFormShowButton.setOnClickListener(new DismissJwcLoginDialogListener(this));

		jwcDialog = new AlertDialog.Builder(this).create();

	}


	/**
	 * Builds the library form: one password field, a login button, a help icon and a button that
	 * skips this step.
	 */
	private void initLibLoginDialog(){
		libForm = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_liblogin_form, null);

		libPwdLabel = (TextView) libForm.findViewById(R.id.lib_pwd_txt);

		libPwdInput = (EditText) libForm.findViewById(R.id.lib_pwd_input_edittxt);
		libPwdLine = (LinearLayout) libForm.findViewById(R.id.lib_pwd_line);

		libPwdInput.setOnFocusChangeListener(focusHighlighter);

		LoginTextWatcher inputTextWatcher = new LoginTextWatcher(TYPE_LIB);
		libPwdInput.addTextChangedListener(inputTextWatcher);

		libLoginButton = (TextView) libForm.findViewById(R.id.lib_login_btn);
		libLoginButton.setOnClickListener(new LibLoginClickListener(this));

		libLoginHelp = (ImageView) libForm.findViewById(R.id.lib_login_question);
		libLoginHelp.setOnClickListener(new LibLoginPageClickListener(this));

		libIgnoreButton = (TextView) libForm.findViewById(R.id.lib_ignore_btn);
		libIgnoreButton.setOnClickListener(new SkipLibLoginClickListener(this));

		//返回前页面
		jwcFormShowButton.setOnClickListener(new DismissCardLoginDialogListener(this));
		welcomeText = (TextView) libForm.findViewById(R.id.welcome_txt);

		libDialog = new AlertDialog.Builder(this).create();
		 
	}
	
	// 初始化表单
	public void initCardLoginDiaog() {
		// Same pattern as the academic-affairs form: the views are cached in fields, both inputs
		// share one watcher and the focus listener, and cardDialog starts without content.
		cardForm = (LinearLayout) getLayoutInflater().inflate(
				R.layout.dialog_cardlogin_form, null);
		cardNoLabel = (TextView) cardForm.findViewById(R.id.cardno_txt);
		cardNoInput = (EditText) cardForm.findViewById(R.id.cardno_input_edittxt);
		cardNoLine = (LinearLayout) cardForm.findViewById(R.id.cardno_line);

		cardPwdLabel = (TextView) cardForm.findViewById(R.id.cardpwd_txt);
		cardPwdInput = (EditText) cardForm.findViewById(R.id.cardpwd_input_edittxt);
		jwcFormShowButton = (TextView) cardForm.findViewById(R.id.jwc_form_show_btn);

		cardNoInput.setOnFocusChangeListener(focusHighlighter);
		cardPwdInput.setOnFocusChangeListener(focusHighlighter);

		// 设置文本框输入监听事件 用来启用或禁用按钮 监听事件是内部类
		LoginTextWatcher inputTextWatcher = new LoginTextWatcher(TYPE_CARD);

		cardNoInput.addTextChangedListener(inputTextWatcher);
		cardPwdInput.addTextChangedListener(inputTextWatcher);

		cardPwdLine = (LinearLayout) cardForm.findViewById(R.id.cardpwd_line);

		cardLoginButton = (TextView) cardForm.findViewById(R.id.card_login_btn);
		cardLoginHelp = (ImageView) cardForm.findViewById(R.id.card_login_question);

		cardLoginButton.setOnClickListener(new CardLoginClickListener(this));//登录
		cardLoginHelp.setOnClickListener(new IasLoginPageClickListener(this));


		cardDialog = new AlertDialog.Builder(this).create();

	}


	/*
	 * 设置文本框输入监听事件 用来启用或禁用按钮
	 */
	public class LoginTextWatcher implements TextWatcher{

		/**
		 * Chosen at construction. A value other than the three TYPE constants makes onTextChanged
		 * do nothing.
		 */
		int loginType = 0;

		public LoginTextWatcher(int type){
			loginType  = type;
		}
		@Override
		public void afterTextChanged(Editable arg0) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Runs on every keystroke, so the button color follows the current contents.
			// beforeTextChanged and afterTextChanged are left empty.
			switch (loginType) {
				case TYPE_JWC:
					checkJwcLoginString();
				break;
				case TYPE_CARD:
					checkCardLoginString();
				break;
				case TYPE_LIB:
					checkLibLoginString();
				break;
				default:
				break;

			}
		}
	}
	
	public void checkJwcLoginString(){
		String snoText = snoInput.getText().toString();
		String pwdText = pwdInput.getText().toString();

		
		
		// Whitespace counts as empty. For example, student number "  " with password "x" gives
		// disabledColor. Only the text color changes here.
		if (snoText.trim().equals("") || pwdText.trim().equals("")) {
			jwcLoginButton.setTextColor(disabledColor);
		} else {
			jwcLoginButton.setTextColor(highlightColor);
		}

	}
	
	public void checkLibLoginString(){
		String pwdText = libPwdInput.getText().toString();
		// Same rule with a single field: any non-blank password gives highlightColor.
		if(pwdText.trim().equals("")){
			libLoginButton.setTextColor(disabledColor);//禁用
		}else{
			libLoginButton.setTextColor(highlightColor);//启用

		}
	}
	
	public void checkCardLoginString(){
		String cardNoText = cardNoInput.getText().toString();
		String pwdText = cardPwdInput.getText().toString();
		
		if(cardNoText.trim().equals("")
		|| pwdText.trim().equals("") ){
			cardLoginButton.setTextColor(disabledColor);//禁用
		}else{
			cardLoginButton.setTextColor(highlightColor);//启用
		}
	}

	/**
	 * One instance is shared by all five inputs and dispatches on the view id. Gaining focus shows
	 * and colors the field's label and underline; losing it turns them gray but leaves them
	 * visible.
	 */
	public class FocusHighlightListener implements View.OnFocusChangeListener {


		@Override
		public void onFocusChange(View v, boolean hasFocus) {//焦点都是EditText
			switch (v.getId()) {


			case R.id.sno_input_edittxt:
				if (hasFocus) {
					snoLabel.setVisibility(View.VISIBLE);
					snoLabel.setTextColor(highlightColor);
					snoLine.setVisibility(View.VISIBLE);
					snoLine.setBackgroundColor(highlightColor);
					// Focusing the student number also reveals the password input and its
					// underline, and they stay visible after focus leaves.
					pwdInput.setVisibility(View.VISIBLE);
					pwdLine.setVisibility(View.VISIBLE);
				} else {

					snoLabel.setTextColor(unfocusedColor);
					snoLine.setBackgroundColor(unfocusedColor);
				}
				break;

			case R.id.pwd_input_edittxt:
				if (hasFocus) {
					pwdLabel.setVisibility(View.VISIBLE);
					pwdLabel.setTextColor(highlightColor);
					pwdLine.setVisibility(View.VISIBLE);
					pwdLine.setBackgroundColor(highlightColor);
				} else {

					pwdLabel.setTextColor(unfocusedColor);
					pwdLine.setBackgroundColor(unfocusedColor);
				}
				break;
			case R.id.cardno_input_edittxt:
				if (hasFocus) {
					cardNoLabel.setVisibility(View.VISIBLE);
					cardNoLabel.setTextColor(highlightColor);
					cardNoLine.setVisibility(View.VISIBLE);
					cardNoLine.setBackgroundColor(highlightColor);
                    // As with the student number, focusing the card number reveals the card
                    // password input and underline.
                    cardPwdInput.setVisibility(View.VISIBLE);
					cardPwdLine.setVisibility(View.VISIBLE);
				} else {

					cardNoLabel.setTextColor(unfocusedColor);
					cardNoLine.setBackgroundColor(unfocusedColor);
				}
				break;
			case R.id.cardpwd_input_edittxt:
				if (hasFocus) {
					cardPwdLabel.setVisibility(View.VISIBLE);
					cardPwdLabel.setTextColor(highlightColor);
					cardPwdLine.setVisibility(View.VISIBLE);
					cardPwdLine.setBackgroundColor(highlightColor);
				} else {

					cardPwdLabel.setTextColor(unfocusedColor);
					cardPwdLine.setBackgroundColor(unfocusedColor);
				}
				break;
			case R.id.lib_pwd_input_edittxt://图书馆密码输入框
				if (hasFocus) {
					libPwdLabel.setVisibility(View.VISIBLE);
					libPwdLabel.setTextColor(highlightColor);
					libPwdLine.setVisibility(View.VISIBLE);
					libPwdLine.setBackgroundColor(highlightColor);
				} else {

					libPwdLabel.setTextColor(unfocusedColor);
					libPwdLine.setBackgroundColor(unfocusedColor);
				}
				break;
			
			default:
				break;
			}
		}
		

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_jwc_login, menu);
		// Returning true shows the inflated menu.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed with no action; any other item goes to the superclass.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public void closeKeybord() {
		Log.d("appdebug", "closeKeybord");
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard from the focused window, whether the activity or a showing dialog.
		if (imm.isActive()) {
			View focused = getCurrentFocus();
			// Dialogs are checked in card, academic-affairs, library order, so when several are
			// showing, the focus of the later one wins. Null dialogs are skipped.
			for (Dialog dialog : new Dialog[]{cardDialog, jwcDialog, libDialog}) {
				if (dialog != null && dialog.isShowing() && dialog.getCurrentFocus() != null) {
					focused = dialog.getCurrentFocus();
				}
			}
			// Without a focused view there is no window token, so nothing is hidden.
			if (focused != null) {
				imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call so the analytics session matches the activity's visible
		// span.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
