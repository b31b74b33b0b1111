/*
 * Creates and stores a gesture pattern in two matching draws. onCreate first runs isFromSettings:
 * when a key is already stored and the caller set fromSettings, it opens LockActivity to check the
 * old pattern, and this screen finishes if that check returns 11. onPatternDetected rejects
 * patterns of fewer than four cells, keeps the first accepted one in choosePattern, compares the
 * next one with it, and then updateUi acts on step. On a match the pattern is saved through
 * ScoreCache and the activity returns 2. On a mismatch the reset link and error tip appear. The
 * toolbar back button (SetupBackListener) writes LOCK_KEY and returns 3.
 */
package com.torberia.grades.lock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.torberia.bus.main.R;
import com.torberia.grades.util.ScoreCache;
import com.torberia.mainlogin.StuInfoStore;

import java.util.ArrayList;
import java.util.List;

public class LockSetupActivity extends AppCompatActivity implements View.OnClickListener,
        JwcLockPatternView.PatternListener {

	private static final String TAG = "LockSetupActivity";
    public static final String LOCK = "";
    TextView resetLockView;
    TextView errorTipView;
    private ImageView backView;

    /**
     * Written as the lock key by SetupBackListener.
     */
    public static final String LOCK_KEY = "";
    private String studentNumber = "";
    private Context context;
    /**
     * Becomes true only when a second draw equals choosePattern.
     */
    private boolean patternConfirmed = false;
    TextView guideText;
    /**
     * Controls whether the reset link and error tip are visible at STEP_RESULT.
     */
    boolean patternMismatch = false;

    /**
     * Values of step. onPatternDetected sets STEP_REDRAW after the first accepted draw and
     * STEP_RESULT after the second, and ResetClickListener sets 1 to start over.
     */
    private static final int STEP_DRAW = 1;
    private static final int STEP_REDRAW = 2;
    private static final int STEP_VERIFY = 3;
    private static final int STEP_RESULT = 4;

    private JwcLockPatternView patternView;
    private Button resetButton, nextButton;
    private List<JwcLockPatternView.PatternCell> choosePattern;
    int step;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Called before the layout is built, so when the old pattern has to be checked,
        // LockActivity is launched on top of this screen.
        isFromSettings();
        setContentView(R.layout.score_lock_setup_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
		patternView = (JwcLockPatternView) findViewById(R.id.lock_pattern);
		patternView.setOnPatternListener(this);
        resetLockView = (TextView)findViewById(R.id.reset_lock);
        errorTipView = (TextView)findViewById(R.id.error_tip);
        backView = (ImageView)findViewById(R.id.grades_toolbar_back);
        guideText = (TextView)findViewById(R.id.grades_lock_setup_guide_text);
        step = STEP_DRAW;
        context = this;
        StuInfoStore store = new StuInfoStore(context);
        studentNumber = store.getStuInfo().getSno();
        // Without a student number only a toast is shown and updateUi is skipped, but the
        // listeners below are still attached.
        if(studentNumber.equals("")){
            Toast.makeText(context, "你还没登录哦，请先登录再创建手势密码", Toast.LENGTH_SHORT).show();
        }else updateUi();
        backView.setOnClickListener(new SetupBackListener(this));

        resetLockView.setOnClickListener(new ResetClickListener(this));
	}

	/**
	 * Acts on step and may change step and call itself again. At STEP_RESULT a confirmed
	 * choosePattern is encoded with patternToString, saved, and the activity finishes with result
	 * 2.
	 */
	final void updateUi() {
        switch (step){
            case STEP_DRAW:
                // Starting over drops the first pattern, so the next accepted draw becomes a new
                // choosePattern.
                choosePattern = null;
                patternConfirmed = false;
                patternView.clearPattern();
                patternView.enableInput();
                break;
            case STEP_REDRAW:
                    // Moves straight on to STEP_RESULT while patternConfirmed is still false. That
                    // clears the first drawing and reopens input for the confirming draw without
                    // saving anything.
                    guideText.setText("再次绘制以确认");
                    Toast.makeText(getApplicationContext(), "再次绘制以确认", Toast.LENGTH_SHORT).show();
                    step = STEP_RESULT;
                    updateUi();
                break;
            case STEP_VERIFY:
                patternView.clearPattern();
                if (patternConfirmed){
                    step = STEP_RESULT;
                    updateUi();
                }else {
                    patternView.setDisplayMode(JwcLockPatternView.DisplayMode.Wrong);
                    patternView.enableInput();
                }
                break;
            case STEP_RESULT:
                patternView.clearPattern();
                patternView.enableInput();
                if(patternView.isEnabled());
                    // The reset link and error tip are shown only after a mismatch and hidden
                    // otherwise.
                    if(patternMismatch){
                        resetLockView.setVisibility(View.VISIBLE);
                        errorTipView.setVisibility(View.VISIBLE);
                    }else {
                        resetLockView.setVisibility(View.GONE);
                        errorTipView.setVisibility(View.INVISIBLE);
                    }
                // When this is true, choosePattern is non-null, because the flag is set only after
                // comparing a draw against it.
                if(patternConfirmed){
                    String patternHex = JwcLockPatternView.patternToString(choosePattern);
                    ScoreCache patternPrefs = new ScoreCache(context);
                    patternPrefs.setLockKey(patternHex);
                    setResult(2);
                    finish();

                }else{
                    patternView.setDisplayMode(JwcLockPatternView.DisplayMode.Wrong);
                    patternView.enableInput();
                }
                break;
        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home (up) item finishes without saving.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
    public void onClick(View v) {
    }

	@Override
	public void onPatternStart() {
		Log.d(TAG, "onPatternStart");
	}

	@Override
	public void onPatternCleared() {
		Log.d(TAG, "onPatternCleared");
	}

	@Override
	public void onPatternCellAdded(List<JwcLockPatternView.PatternCell> pattern) {
		Log.d(TAG, "onPatternCellAdded");
	}

	@Override
	public void onPatternDetected(List<JwcLockPatternView.PatternCell> pattern) {
		Log.d(TAG, "onPatternDetected");
		// A draw of fewer than four cells is rejected on either pass and does not change step or
		// choosePattern.
		if (pattern.size() < 4) {
			Toast.makeText(this,
					R.string.lockpattern_recording_incorrect_too_short, Toast.LENGTH_LONG)
					.show();
			patternView.setDisplayMode(JwcLockPatternView.DisplayMode.Wrong);
		} else if (choosePattern == null) {
			// The first accepted draw is kept as a separate copy of the list.
			choosePattern = new ArrayList<JwcLockPatternView.PatternCell>(pattern);
			Log.d(TAG, "choosePattern size = " + choosePattern.size());
			step = STEP_REDRAW;
			updateUi();
		} else {
            Log.d(TAG, "choosePattern size = " + choosePattern.size());
            Log.d(TAG, "pattern size = " + pattern.size());
			// Compared with List.equals, so the confirming draw must repeat the same cells in the
			// same order.
			if (choosePattern.equals(pattern)){
                Log.d(TAG, "pattern size = " + pattern.size());
				patternMismatch = false;
                patternConfirmed = true;
            }
			else {
                // A mismatch keeps choosePattern, so later draws are still compared with it until
                // ResetClickListener sets step back to STEP_DRAW, which clears it.
                patternMismatch = true;
                patternConfirmed = false;
			}
			step = STEP_RESULT;
			updateUi();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
        MobclickAgent.onResume(this);
	}

    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Acts only when a key is already stored and the caller set fromSettings. The old pattern must
     * then be drawn in LockActivity first, and request code 10 links the result back to
     * onActivityResult.
     */
    public void isFromSettings(){
        ScoreCache patternPrefs = new ScoreCache(this);
        String LockKey = patternPrefs.getLockKey();
        boolean fromSettings = getIntent().getBooleanExtra("fromSettings", false);
        //如果旧的密码开关没有关闭
        if(!LockKey.equals("")){
            //如果从设置中点击过来
            if(fromSettings){
                Intent intent = new Intent(this, LockActivity.class);
                intent.putExtra("fromSettingsAndReturnFinish", true);
                startActivityForResult(intent, 10);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Result 11 means the user backed out of LockActivity's check, so this screen finishes
        // too. Any other result leaves it open to draw a new pattern.
        switch (requestCode){
            case 10 :
                switch (resultCode){
                    case 11:
                        finish();
                }
            break;
        }
    }
}
