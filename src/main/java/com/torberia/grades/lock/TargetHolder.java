package com.torberia.grades.lock;

import android.app.Activity;

import java.io.Serializable;

/**
 * 验证通过后要打开的页面，随 Intent 的 "target" 传递。
 */
public class TargetHolder implements Serializable {

    private Class<? extends Activity> target;

    public void setTarget(Class<? extends Activity> target) {
        this.target = target;
    }

    public Class<? extends Activity> getTarget() {
        return target;
    }
}
