/*
 * Lock screen that makes the user redraw a saved gesture pattern before continuing. onResume reads
 * the stored key from ScoreCache and parses it into savedPattern, or opens LockSetupActivity when
 * the key is empty. onPatternDetected compares each finished pattern with savedPattern. Intent
 * extras decide what a match does: fromSettingsAndReturnFinish leaves ScoreFrag.lockChecked false,
 * fromSwitchSetting clears the stored key, and fromBusSquare opens GradesHomeActivity. Every match
 * returns RESULT_OK and finishes. The back key and the toolbar back button (LockBackListener)
 * follow the same exit rule.
 */
package com.torberia.grades.lock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.torberia.bus.main.R;
import com.torberia.campus_md.BusSquare;
import com.torberia.campus_md.avatar.ImageInfo;
import com.torberia.campus_md.utils.AvatarUtils;
import com.torberia.grades.GradesHomeActivity;
import com.torberia.grades.ScoreFrag;
import com.torberia.grades.util.ScoreCache;
import com.torberia.mainlogin.StuInfoStore;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class LockActivity extends AppCompatActivity implements JwcLockPatternView.PatternListener{
    private static final String TAG = "LockActivity";

    private JwcLockPatternView patternView;
    private TextView forgetView;
    private ImageView backView;
    private Context context;
    private ScoreCache patternPrefs;
    /**
     * Set only in onResume, so it is null until a stored key has been parsed.
     */
    private List<JwcLockPatternView.PatternCell> savedPattern;
    private TextView nameView;
    CircleImageView headView;
    String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.score_lock_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        context = this;
        forgetView = (TextView)findViewById(R.id.forget);
        backView = (ImageView)findViewById(R.id.grades_toolbar_back);
        patternView = (JwcLockPatternView) findViewById(R.id.lock_pattern);
        headView = (CircleImageView) findViewById(R.id.user_head);
        nameView = (TextView)findViewById(R.id.user_name);
        ImageInfo info = AvatarUtils.fetchAvatarFromServer(getApplicationContext());
        headView.setImageBitmap(info.getImage());
        patternView.setOnPatternListener(this);
        // Must exist before onResume, which reads the lock key from it; the activity lifecycle
        // runs onCreate first.
        patternPrefs = new ScoreCache(context);
        StuInfoStore store = new StuInfoStore(context);
        userName = store.getStuInfo().getName();
        nameView.setText(userName);
        forgetView.setOnClickListener(new ForgetClickListener(this));

        backView.setOnClickListener(new LockBackListener(this));
    }

    @Override
    public void onPatternStart() {
        Log.d(TAG, "onPatternStart");
        // A pattern started before any key was loaded is only logged; the comparison in
        // onPatternDetected then fails.
        if (savedPattern == null) {
            Log.d(TAG, "error!!!!");
        }
    }

    @Override
    public void onPatternCleared() {
        Log.d(TAG, "onPatternCleared");
    }

    @Override
    public void onPatternCellAdded(List<JwcLockPatternView.PatternCell> pattern) {
        Log.d(TAG, "onPatternCellAdded");
        Log.e(TAG, "pattern size = " + pattern.size());
    }

    @Override
    public void onPatternDetected(List<JwcLockPatternView.PatternCell> pattern) {
        Log.d(TAG, "onPatternDetected");
        // List.equals needs the same cells in the same order, so the right cells drawn in another
        // order do not match; a null savedPattern never matches.
        if (pattern.equals(savedPattern)) {
            // When opened by LockSetupActivity's settings check, lockChecked stays false; any
            // other successful match marks the lock as passed for ScoreFrag.
            if(getIntent().getBooleanExtra("fromSettingsAndReturnFinish",false)){
                ScoreFrag.lockChecked = false;
            }else ScoreFrag.lockChecked = true;
            // fromSwitchSetting turns the lock off by clearing the stored key; fromBusSquare
            // continues on to GradesHomeActivity; other callers just get the result.
            if(getIntent().getBooleanExtra("fromSwitchSetting",false)){
                patternPrefs.clearLockKey();
                Toast.makeText(getApplication(), "手势密码已关闭", Toast.LENGTH_SHORT).show();
            } else if(getIntent().getBooleanExtra("fromBusSquare", false)){
                startActivity(new Intent(getApplication(),
                        GradesHomeActivity.class));
            }
            // RESULT_OK is also returned for the settings check, where LockSetupActivity finishes
            // only on code 11, so setup stays open to draw a new pattern.
            setResult(RESULT_OK);
            finish();
        } else {
            // On a mismatch lockChecked is reset and the drawing is shown as wrong, and the user
            // can try again.
            ScoreFrag.lockChecked = false;
            patternView.setDisplayMode(JwcLockPatternView.DisplayMode.Wrong);
            Toast.makeText(this, "密码错误！！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors LockBackListener. With fromSettingsAndReturnFinish it returns 11 so
        // LockSetupActivity finishes too; otherwise BusSquare is brought to the top with
        // showToggle set.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(getIntent().getBooleanExtra("fromSettingsAndReturnFinish",false)){
                setResult(11, new Intent(this, LockSetupActivity.class));
            }
            else {
                Intent intent = new Intent(this, BusSquare.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("showToggle",true);
                startActivity(intent);
            }
            finish();
            return true;
        }else{
            // Other keys are reported as unhandled.
            return false;
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Runs on every resume, so a key saved by LockSetupActivity while this screen was paused
        // is picked up when the user returns.
        String patternKey = patternPrefs.getLockKey();
        //如果没有保存过密码
        if (patternKey.equals("")) {
            // Setup is started on top of this screen, which stays open underneath and reloads the
            // key on its next resume.
            Intent intent = new Intent(this,LockSetupActivity.class);
            startActivity(intent);
        } else {
            savedPattern = JwcLockPatternView.stringToPattern(patternKey);
        }
    }
}
