package com.torberia.countdown;

import android.support.v7.app.AppCompatActivity;

/**
 * 各页面共用的基类（AppCompat）。
 */
public class BaseActivity extends AppCompatActivity {
}
