package com.torberia.grades;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.torberia.bus.main.R;
import com.torberia.grades.lock.LockActivity;
import com.torberia.grades.lock.LockSetupActivity;
import com.torberia.grades.util.ScoreCache;

/**
 * 成绩首页的宿主Activity，布局中声明了 ScoreFrag。
 * 设置了手势密码且本次尚未验证时先打开 LockActivity；返回结果 8 让首页刷新成绩卡片。
 */
public class GradesHomeActivity extends AppCompatActivity {

    private ScoreFrag scoreFragment;
    /** 打开页面时是否已设置手势密码，决定菜单中显示“设置”还是“关闭” */
    private boolean hasGesture = false;

    private void checkGesture() {
        String patternString = new ScoreCache(this).getLockKey();
        hasGesture = !patternString.equals("");
        // scoreFlag: 已经通过指纹验证
        boolean verified = getIntent().getBooleanExtra("scoreFlag", false);
        if (hasGesture && !ScoreFrag.lockChecked && !verified) {
            startActivity(new Intent(this, LockActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkGesture();
        ScoreFrag.lockChecked = false; // 下次进入时重新显示锁屏
        setContentView(R.layout.activity_grades_home);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        findViewById(R.id.grades_toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        scoreFragment = (ScoreFrag) getSupportFragmentManager().findFragmentById(R.id.grades_fragment);
        setResult(8);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_grades_home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        hasGesture = !new ScoreCache(this).getLockKey().equals("");
        menu.findItem(R.id.action_grades_set_gesture).setVisible(!hasGesture);
        menu.findItem(R.id.action_grades_clear_gesture).setVisible(hasGesture);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_grades_refresh:
                scoreFragment.refreshScores();
                return true;
            case R.id.action_grades_set_gesture:
                Intent setup = new Intent(this, LockSetupActivity.class);
                setup.putExtra("fromSettings", true);
                startActivity(setup);
                return true;
            case R.id.action_grades_clear_gesture:
                // 验证当前手势后关闭
                Intent clear = new Intent(this, LockActivity.class);
                clear.putExtra("fromSwitchSetting", true);
                startActivity(clear);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
