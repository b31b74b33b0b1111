package com.torberia.grades.lock;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.torberia.bus.main.R;
import com.torberia.mainlogin.StuInfo;
import com.torberia.mainlogin.StuInfoStore;

/**
 * 忘记手势密码：输入学号和教务处密码，核对无误后可重新设置手势密码。
 */
public class ForgetPassword extends AppCompatActivity {

    StuInfo stuInfo;
    EditText snoInput;
    EditText passwordInput;
    AlertDialog.Builder dialogBuilder;
    String savedSno;
    String savedPassword;
    String enteredSno;
    String enteredPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.score_lock_forget_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        findViewById(R.id.grades_toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        stuInfo = new StuInfoStore(this).getStuInfo();
        snoInput = (EditText) findViewById(R.id.forget_sno);
        passwordInput = (EditText) findViewById(R.id.forget_password);
        dialogBuilder = new AlertDialog.Builder(this);
        findViewById(R.id.forget_confirm).setOnClickListener(new PasswordCheckListener(this));
    }
}
