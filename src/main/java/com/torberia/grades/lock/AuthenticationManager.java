/*
 * Keeps the app's lock settings in several stores: the gesture pattern in ScoreCache, a global
 * fingerprint switch in the authenticate preferences, and per-page pattern and fingerprint flags
 * in two more preference files keyed by page name. The enabling setters write nothing until a
 * non-empty pattern is saved, and isPatternModelEnabled also requires one. getEncryState combines
 * the flags into one STATE_ value, and createLockIntent turns that value into the screen to open.
 */
package com.torberia.grades.lock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

import com.torberia.grades.util.ScoreCache;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 手势加密管理类
 */
public class AuthenticationManager {
    public static final String GRADES_HOME_KEY = "GradesHomeActivity";
    public static final String RECHARGE_KEY = "RechargeEncry";
    private static String PREFS_NAME = "authenticate";
    private static String PATTERN_KEY = "patternEncry";
    private static String FINGER_KEY = "fingerEncry";

    /**
     * 加密方式的状态值：无、指纹、手势、两者皆有
     */
    public static final int STATE_NONE = 0,
            STATE_FINGER = 1,
            STATE_PATTERN = 2,
            STATE_BOTH = 3;

    private static SharedPreferences authPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences patternPrefs(Context context) {
        return context.getSharedPreferences(PATTERN_KEY, Context.MODE_PRIVATE);
    }

    private static SharedPreferences fingerPrefs(Context context) {
        return context.getSharedPreferences(FINGER_KEY, Context.MODE_PRIVATE);
    }

    //--------------------------SWITCH---------------------------//
    public static boolean isFingerprintSupported(Context context) {
        // True only on API 23 (Android M) or later with fingerprint hardware present.
        boolean support = FingerprintManagerCompat.from(context).isHardwareDetected();
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
                && support;
    }

    public static boolean isFingerprintAvailable(Context context) {
        boolean available = false;
        // This has a side effect: with supported hardware but no enrolled fingerprints, the
        // fingerprint switch and all per-page fingerprint flags are cleared.
        if (!isFingerprintSupported(context)) {
        } else {
            if (!FingerprintManagerCompat.from(context).hasEnrolledFingerprints())
                disableFingerprint(context);

            available = FingerprintManagerCompat.from(context).hasEnrolledFingerprints();
        }
        return available;
    }

    public static void enablePatternModel(Context context, String modelName) {
        // It needs both a saved pattern and a non-empty page name; otherwise nothing is stored.
        if (!getPattern(context).equals(""))
            if (!modelName.equals("")) {
                SharedPreferences.Editor editor = patternPrefs(context).edit();
                editor.putBoolean(modelName, true);
                editor.apply();
            }
    }

    public static void disablePatternModel(Context context, String modelName) {
        SharedPreferences.Editor editor = patternPrefs(context).edit();
        editor.putBoolean(modelName, false);
        editor.apply();
    }

    public static boolean isPatternModelEnabled(Context context, String modelName) {
        // A stored flag counts only while a pattern exists, so removing the pattern turns off
        // every page without touching the flags.
        return !getPattern(context).equals("") && patternPrefs(context).getBoolean(modelName, false);
    }

    public static void enableFingerprint(Context context) {
        if (context != null)
            if (!getPattern(context).equals("")) {
                SharedPreferences.Editor editor = authPrefs(context).edit();
                editor.putBoolean(FINGER_KEY, true);
                editor.apply();
            }
    }

    public static void setFingerModel(Context context, String modelName, boolean isOpen) {
        if (!getPattern(context).equals("")) {
            SharedPreferences.Editor editor = fingerPrefs(context).edit();
            editor.putBoolean(modelName, isOpen);
            editor.apply();
        }
    }

    public static boolean isFingerEnabled(Context context) {
        boolean f = authPrefs(context).getBoolean(FINGER_KEY, false);
        return f;
    }

    public static boolean isFingerModelEnabled(Context context, String modelName) {
        boolean def;
        // The recharge page defaults to on, so once the global switch is enabled it asks for a
        // fingerprint unless it was disabled on its own. Other pages default to off.
        if (modelName.equals(RECHARGE_KEY)) def = true;
        else def = false;
        return isFingerEnabled(context) && fingerPrefs(context).getBoolean(modelName, def);
    }

    public static void disableFingerModel(Context context, String modelName) {
        SharedPreferences.Editor editor = fingerPrefs(context).edit();
        editor.putBoolean(modelName, false);
        editor.apply();
    }

    public static void disableFingerprint(Context context) {
        SharedPreferences.Editor editor = authPrefs(context).edit();
        editor.putBoolean(FINGER_KEY, false);
        editor.apply();
        // Clearing the per-page file means that turning the switch on again later starts every
        // page from its default.
        fingerPrefs(context).edit().clear().apply();
    }

    /**
     * An empty pattern is ignored, so it cannot erase the stored one; resetEncryption does that.
     */
    public static void savePattern(Context context, String pattern) {
        // 当手势密码存在或不存在（密码修改）时，保存到sharedpreferences
        if (!pattern.equals("")) {
            new ScoreCache(context).setLockKey(pattern);
        }
    }

    /**
     * 读取手势密码
     *
     * @param context 参数
     * @return Pattern
     */
    public static String getPattern(Context context) {
        // A null context yields the empty string, which every caller here treats as no pattern
        // set.
        return context != null ? new ScoreCache(context).getLockKey() : "";
    }

    public static void resetEncryption(Context context) {

        // Clears the pattern and the per-page pattern flags; the fingerprint switch and its flags
        // are left as they are.
        new ScoreCache(context).clearLockKey();
        patternPrefs(context).edit().clear().apply();
    }

    /**
     * 查询指定页面应使用的加密方式
     *
     * @param context   参数
     * @param className 参数
     * @return 代表应使用的加密方式，参考下列值
     */
    public static int getEncryState(Context context, String className) {
        // Result is one of the STATE_ values, STATE_NONE when neither method is configured for this page.
        int s = STATE_NONE;
        // Example: a saved pattern, this page's pattern flag on and the fingerprint switch off
        // give STATE_PATTERN, because isFingerModelEnabled is false while the switch is off.
        if (isFingerEnabled(context) || !getPattern(context).equals(""))
            if (isPatternModelEnabled(context, className) && isFingerModelEnabled(context, className))
                s = STATE_BOTH;
            else if (isPatternModelEnabled(context, className))
                s = STATE_PATTERN;
            else if (isFingerModelEnabled(context, className))
                s = STATE_FINGER;
        return s;
    }

    /**
     * With a target, the class is wrapped in a TargetHolder under the target extra and its simple
     * name is the page key; a null target uses the recharge key. STATE_BOTH opens the fingerprint
     * screen first, which can switch to the pattern screen. With STATE_NONE the intent points
     * straight at the target, and with no target it has no class set.
     */
    public static Intent createLockIntent(Context context, Class<? extends Activity> finalTarget) {
        int s;
        Intent intent = new Intent();
        if (finalTarget != null) {
            TargetHolder target = new TargetHolder();
            target.setTarget(finalTarget);
            s = getEncryState(context, finalTarget.getSimpleName());
            intent.putExtra("target", target);
        } else s = getEncryState(context, RECHARGE_KEY);
        Class<? extends Activity> _class = finalTarget;
        if (context != null && s != STATE_NONE)
            switch (s) {
                case STATE_FINGER:
                    _class = FingerAuthActivity.class;
                    break;
                case STATE_PATTERN:
                    _class = LockActivity.class;
                    break;
                case STATE_BOTH:
                    _class = FingerAuthActivity.class;
                    break;
            }

        if (_class != null)
            intent.setClass(context, _class);
        return intent;
    }

    @Retention(value = RetentionPolicy.SOURCE)
    @interface EncryState {
    }
}
