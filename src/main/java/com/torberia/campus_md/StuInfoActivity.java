/*
 * Shows the signed-in student's profile and lets them change their avatar, phone number and email.
 * onCreate binds the views, wires a collapsing header driven by scroll position, and shows any
 * cached avatar. onResume reloads the profile each time, so edits made in the web pages it opens
 * appear on return. A picked photo is cropped, shown in both avatar views, scaled down and
 * uploaded on a background thread. The upload thread reports back through the weak-referenced
 * uiHandler.
 */
package com.torberia.campus_md;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.torberia.bus.commen.ProgressWebviewActivity;
import com.torberia.bus.main.R;
import com.torberia.campus_md.avatar.ImageInfo;
import com.torberia.campus_md.utils.AccountState;
import com.torberia.campus_md.utils.AvatarUtils;
import com.torberia.campus_md.utils.AvatarUploader;
import com.torberia.campus_md.utils.CookieFlagStore;
import com.torberia.campus_md.utils.HeaderScrollView;
import com.torberia.campus_md.utils.PhotoUtilsActivity;
import com.torberia.mainlogin.LoginLauncher;
import com.torberia.mainlogin.StuInfo;
import com.torberia.mainlogin.StuInfoStore;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.lang.ref.WeakReference;

public class StuInfoActivity extends PhotoUtilsActivity implements View.OnClickListener {
    /**
     * Profile value views are filled by showStuInfo. All view fields stay null until
     * initViews runs.
     */
    private TextView typeText;
    private TextView genderText;
    private TextView academyText;
    private TextView gradeText;
    private TextView majorText;
    private TextView classText;
    private TextView phoneText;
    private TextView emailText;
    private TextView phoneEditView;
    private TextView emailEditView;

    private Toolbar toolbar;
    private View headerLayout;
    private CircleImageView titleBarAvatar;
    private CircleImageView headerAvatar;
    private TextView titleBarTitle;
    private TextView headerTitle;
    /**
     * Scratch rectangles that captureBounds overwrites on every scroll event. Both the avatar pass
     * and the title pass reuse them, so they hold no state between calls.
     */
    private Rect titleAvatarRect = new Rect();
    private Rect headerAvatarRect = new Rect();
    /**
     * Window positions of the toolbar avatar and title, recorded once after first layout. They
     * read {0, 0} until then.
     */
    private int[] titleAvatarLocation = new int[2];
    private int[] titleBarTitleLocation = new int[2];

    public static final int AVATAR_CHANGE_CODE = 1;

    /**
     * Created in onCreate and not read anywhere else in this class.
     */
    private CookieFlagStore cookieFlagStore;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before showAvatar, because it assigns the two avatar views
        // that showAvatar writes to.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stuinfo);
        cookieFlagStore = new CookieFlagStore(this);
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // The navigation icon exists only after up navigation is enabled here, so the tint below
        // must come after this call.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        }
        initViews();

        // Created before any photo result can arrive, so OnPhotoFeedback can always hand a
        // non-null handler to the uploader.
        uiHandler = new ActivityHandler(this);

        ImageInfo avatar = AvatarUtils.loadLocalAvatar(this);
        if (avatar != null) {
            showAvatar(avatar.getImage());
        }
    }

    /**
     * Static, with only a weak reference to the activity, so queued messages don't keep a finished
     * activity alive. Messages that arrive after the activity has been collected are dropped.
     */
    private static class ActivityHandler extends Handler {
        WeakReference<StuInfoActivity> activityRef;

        public ActivityHandler(StuInfoActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            StuInfoActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // what 1 carries a Bitmap to show. what 3 and what 4 both carry a String shown as a
            // long toast. Any other code is ignored.
            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        activity.showAvatar((Bitmap) msg.obj);
                    }
                    break;
                case 3:
                    Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;

                case 4:
                    Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    private ActivityHandler uiHandler;

    /**
     * Keeps the toolbar avatar and the header avatar showing the same image.
     */
    private void showAvatar(Bitmap bitmap) {
        titleBarAvatar.setImageBitmap(bitmap);
        headerAvatar.setImageBitmap(bitmap);
    }

    /**
     * Binds the header, toolbar and profile views and sets click listeners. It also installs the
     * scroll listener that moves the header avatar and title into the toolbar while the page
     * scrolls.
     */
    private void initViews() {
        titleBarAvatar = (CircleImageView) findViewById(R.id.iv_title_bar_avatar);
        headerAvatar = (CircleImageView) findViewById(R.id.iv_header_avatar);
        headerAvatar.setOnClickListener(this);
        titleBarTitle = (TextView) findViewById(R.id.tv_title_bar_title);
        headerTitle = (TextView) findViewById(R.id.tv_header_title);
        headerTitle.setOnClickListener(this);
        headerLayout = findViewById(R.id.l_header);

        // getLocationInWindow returns zeros before layout, so the toolbar avatar position is read
        // on the first global layout. The listener then removes itself so the position is recorded
        // only once.
        titleBarAvatar.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        titleBarAvatar.getLocationInWindow(titleAvatarLocation);
                        removeLayoutListener(titleBarAvatar, this);
                    }
                }
        );

        titleBarTitle.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        titleBarTitle.getLocationInWindow(titleBarTitleLocation);
                        removeLayoutListener(titleBarTitle, this);
                    }
                }
        );

        final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
        HeaderScrollView scrollContainer = (HeaderScrollView) findViewById(R.id.sv_main_scroll_view);
        scrollContainer.setOnScrollChangedListener(new HeaderScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
                // Measured on every scroll event, so the collapse distance follows the header's
                // current height.
                int headerHeight = headerLayout.getMeasuredHeight();
                int[] abSzAttr = new int[]{android.R.attr.actionBarSize};
                TypedArray a = getTheme().obtainStyledAttributes(abSzAttr);
                int actionBarSize = a.getDimensionPixelSize(0, 0);
                a.recycle();

                // Clamps the header shift between 0 and the collapse distance. Example:
                // headerHeight 600 and actionBarSize 168 give a limit of -432. Scrolling to t =
                // 216 gives -216, and any t of 432 or more stays at -432.
                float translationY = Math.max(-t, actionBarSize - headerHeight);
                headerLayout.setTranslationY(translationY);

                // Progress from 0 (expanded) to 1 (collapsed). With the numbers above, -(-216) /
                // 432 = 0.5, and AccelerateDecelerateInterpolator maps 0.5 to 0.5.
                float gradientRatio = -translationY / (headerHeight - actionBarSize);
                float interpolation = interpolator.getInterpolation(gradientRatio);

                updateHeaderAnimation(
                        translationY,
                        interpolation,
                        titleAvatarLocation[0],
                        headerAvatar,
                        titleBarAvatar,
                        headerAvatarRect,
                        titleAvatarRect
                );

                // Second pass for the title. It passes the title's own window x but reuses the
                // same scratch rectangles, which updateHeaderAnimation refills from the title
                // views.
                updateHeaderAnimation(
                        translationY,
                        interpolation,
                        titleBarTitleLocation[0],
                        headerTitle,
                        titleBarTitle,
                        headerAvatarRect,
                        titleAvatarRect
                );
            }
        });

        ///初始化用于显示学生个人信息的TextView
        typeText = (TextView) findViewById(R.id.type_tv);
        genderText = (TextView) findViewById(R.id.gender_tv);
        academyText = (TextView) findViewById(R.id.academy_tv);
        gradeText = (TextView) findViewById(R.id.grade_tv);
        majorText = (TextView) findViewById(R.id.major_tv);
        classText = (TextView) findViewById(R.id.class_tv);
        phoneText = (TextView) findViewById(R.id.phone_tv);
        emailText = (TextView) findViewById(R.id.email_tv);

        ////初始化用于显示学生个人信息的修改TextView
        phoneEditView= (TextView) findViewById(R.id.phone_edit);
        emailEditView= (TextView) findViewById(R.id.email__edit);
        phoneEditView.setOnClickListener(this);
        emailEditView.setOnClickListener(this);
    }

    /**
     * A null info leaves every view unchanged.
     */
    private void showStuInfo(StuInfo info) {
        if (info != null) {
            titleBarTitle.setText(info.getName());
            // For a guest, the header title becomes a login prompt. Its click listener is replaced
            // with one that only launches login, so the avatar-change branch of onClick is not
            // reached from the title.
            if (new AccountState(this).isLoginRequired()) {
                headerTitle.setText("点击登录");
                headerTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoginLauncher.launch(StuInfoActivity.this);
                    }
                });
            } else {
                headerTitle.setText(info.getName());
            }
            typeText.setText(info.getType());
            String a = "男";
            // Only a gender of exactly 1 shows the first label. 0, 2 or any other value shows the
            // second.
            if (info.getGender() != 1)
                a = "女";
            genderText.setText(a);
            academyText.setText(info.getAcademy());
            gradeText.setText(info.getGrade());
            majorText.setText(info.getMajor());
            classText.setText(info.getClass_());
            phoneText.setText(info.getPhoneNum());
            emailText.setText(info.getEmail());

        }

    }


    @Override
    public void OnPhotoFeedback(int requestCode, Uri path) {
        Bitmap bitmap = null, afterpressbitmap;
        // The crop goes to the drawer's avatar file (AvatarUtils), which onCreate shows.
        // 33 and 35 crop the chosen photo; 34 and 36 load the cropped result, show it and upload a scaled copy
        switch (requestCode) {
            case 33:
                // Requests 33 and 34 use the same absolute path. The crop started here writes the
                // file that request 34 reads back.
                cutPhoto(33, path, 400, 400, AvatarUtils.getAvatarPath(this));
                break;
            case 34:
                bitmap = getBitmapByPath(AvatarUtils.getAvatarPath(this));
                if (bitmap == null) {
                    Toast.makeText(this, "图片操作失败", Toast.LENGTH_SHORT).show();
                } else {
                    showAvatar(bitmap);
                    // Tells the activity that started this screen that the avatar changed, whether
                    // or not the upload later succeeds.
                    setResult(AVATAR_CHANGE_CODE);
                    try {
                        // Scales the 400×400 crop to 200×200 before upload. Any exception becomes
                        // a null bitmap, which leads to the upload-skipped toast below.
                        afterpressbitmap = createScaleBitmap(bitmap, 200, 200);
                    } catch (Exception e) {
                        afterpressbitmap = null;
                        e.printStackTrace();
                    }
                    if (afterpressbitmap != null) {
                        // The scaled copy goes to the drawer's thumbnail file (AvatarUtils), so the
                        // 400×400 crop on disk is not overwritten.
                        String pressName = AvatarUtils.getThumbnailPath(this);
                        savePressBitmap(pressName, afterpressbitmap);
                        File f = new File(pressName);
                        AvatarUploader uploader = new AvatarUploader(this, AvatarUploader.UPLOAD, uiHandler);
                        uploader.setFile(f);
                        // The upload runs on a plain thread. Results reach the UI only through
                        // uiHandler, which is safe to post to from that thread.
                        Thread startThread = new Thread(uploader);
                        startThread.start();
                    } else {
                        Toast.makeText(this, "头像压缩失败，头像未上传到服务器", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 35:
                cutPhoto(35, path, 400, 400, AvatarUtils.getAvatarPath(this));
                break;
            case 36:
                bitmap = getBitmapByPath(AvatarUtils.getAvatarPath(this));
                if (bitmap == null) {
                    Toast.makeText(this, "图片操作失败", Toast.LENGTH_SHORT).show();
                } else {
                    showAvatar(bitmap);
                    setResult(AVATAR_CHANGE_CODE);
                    try {
                        afterpressbitmap = createScaleBitmap(bitmap, 200, 200);
                    } catch (Exception e) {
                        afterpressbitmap = null;
                        e.printStackTrace();
                    }
                    if (afterpressbitmap != null) {
                        String pressName = AvatarUtils.getThumbnailPath(this);
                        savePressBitmap(pressName, afterpressbitmap);
                        File f = new File(pressName);
                        AvatarUploader uploader = new AvatarUploader(this, AvatarUploader.UPLOAD, uiHandler);
                        uploader.setFile(f);
                        Thread startThread = new Thread(uploader);
                        startThread.start();
                    } else {
                        Toast.makeText(this, "头像压缩失败，头像未上传到服务器", Toast.LENGTH_SHORT).show();
                    }
                }
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.iv_header_avatar:
            case R.id.tv_header_title:
                if (new AccountState(this).isLoginRequired()) {
                    LoginLauncher.launch(this);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("使用相册图片").setTitle("设置头像");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            pickImage();
                        }
                    }).setNegativeButton("取消", null).create().show();
                }
                break;
            case R.id.phone_edit:
                      {
                    if(new AccountState(this).isLoginRequired()){
                    LoginLauncher.launchBind(this);
                }else{
                    StuInfo stuInfo =new StuInfoStore(this).getStuInfo();
                    Intent intent = new Intent(StuInfoActivity.this, ProgressWebviewActivity.class);
                        // TextUtils.isEmpty treats both null and "" as empty. In that case the
                        // page opens in bind mode; otherwise it opens in rebind mode with the
                        // current number added to the query.
                        if(TextUtils.isEmpty(stuInfo.getPhoneNum())){
                            intent.putExtra("link", "https://web.campusportal.example/Card/user/mobile.html?action=bind&cardno="+stuInfo.getCardno()+"&from=userinfo");
                        }
                        else{
                            intent.putExtra("link","https://web.campusportal.example/Card/user/mobile.html?action=rebind&cardno="+stuInfo.getCardno()+"&mobile="+stuInfo.getPhoneNum()+"&from=userinfo");
                        }
                    intent.putExtra("title", "修改手机号");
                    StuInfoActivity.this.startActivity(intent);
                }
            }
                        break;
            case R.id.email__edit:
                // Same guest check as the phone row. Guests go to the bind flow rather than the
                // login flow.
                if(new AccountState(this).isLoginRequired()){
                    LoginLauncher.launchBind(this);
                }else{
                    StuInfo stuInfo =new StuInfoStore(this).getStuInfo();
                    Intent intent = new Intent(StuInfoActivity.this, ProgressWebviewActivity.class);
                    intent.putExtra("link", "https://web.campusportal.example/Card/user/email.html?cardno="+stuInfo.getCardno()+"&from=userinfo");
                    intent.putExtra("title", "修改邮箱");
                    StuInfoActivity.this.startActivity(intent);
                }
                break;

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishes on the toolbar up arrow but still returns the superclass result, so
                // other items keep the default handling.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Reloaded on every resume, not only in onCreate, so changes made in ProgressWebviewActivity
        // show when the user comes back.
        StuInfo stuInfo = new StuInfoStore(this).getStuInfo();
        Log.d("StuInfoActivity", "stuInfo:" + stuInfo.toString());
        showStuInfo(stuInfo);
        super.onResume();
        // MobclickAgent.onResume and onPause are called as a pair, here and in onPause.
        MobclickAgent.onResume(this); //统计时长
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    /**
     * removeOnGlobalLayoutListener exists only from API 16 (JELLY_BEAN). Older devices need the
     * earlier method name.
     */
    private void removeLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        } else {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        }
    }

    /**
     * Moves and scales a header view toward its toolbar counterpart according to gradientRatio. At
     * 0 the header view is left in place; at 1 it matches the toolbar view's center and size. The
     * bounds of both views are re-read on every call.
     */
    private void updateHeaderAnimation(
            float translationY,
            float gradientRatio,
            int originTitleRectLeft,
            View header,
            View title,
            Rect headerRect,
            Rect titleBarRect) {
        captureBounds(titleBarRect, title);
        captureBounds(headerRect, header);
        float y = computeTranslationY(gradientRatio, headerRect, titleBarRect);
        float x = computeTranslationX(gradientRatio, originTitleRectLeft, headerRect, titleBarRect);
        float scaleX = computeScaleX(gradientRatio, headerRect, titleBarRect);
        float scaleY = computeScaleY(gradientRatio, headerRect, titleBarRect);
        // Subtracts translationY, the shift already given to headerLayout, so the vertical move is
        // measured against the view's unshifted position.
        header.setTranslationY(y - translationY);
        header.setTranslationX(x);
        header.setScaleX(scaleX);
        header.setScaleY(scaleY);
    }

    private void captureBounds(Rect outRect, View view) {
        outRect.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    private float computeTranslationY(float gradientRatio, Rect headerRect, Rect titleBarRect) {
        // Half the difference of the summed top and bottom edges is the distance between the two
        // vertical centers. Example: header 200..280 and toolbar 20..60 give 0.5 × (480 − 80) =
        // 200, so ratio 1 yields −200.
        return (0.5f * (headerRect.top + headerRect.bottom - titleBarRect.top - titleBarRect.bottom) * -gradientRatio);
    }

    private float computeTranslationX(float gradientRatio, int originTitleRectLeft, Rect headerRect, Rect titleBarRect) {
        // Holds twice the toolbar view's center x, to match headerRect.left + headerRect.right.
        // Example: left 100, width 40 gives 240. A header at 300..380 sums to 680, so ratio 1
        // yields 0.5 × 440 × −1 = −220.
        final int titleBarCenterX = originTitleRectLeft + originTitleRectLeft + titleBarRect.width();
        return (0.5f * (headerRect.left + headerRect.right - titleBarCenterX) * -gradientRatio);
    }

    private float computeScaleX(float gradientRatio, Rect headerRect, Rect titleBarRect) {
        // Width ratio of the toolbar view to the header view. Example: 40 / 80 = 0.5, so ratio 0.5
        // gives 1 − 0.5 × 0.5 = 0.75. A header width of 0 makes this infinite.
        final float scaleFactorX = titleBarRect.width() / (float) headerRect.width();
        return (1f - (1f - scaleFactorX) * gradientRatio);
    }

    private float computeScaleY(float gradientRatio, Rect headerRect, Rect titleBarRect) {
        // Same interpolation as computeScaleX, using heights, so the two axes can shrink by
        // different amounts.
        final float scaleFactorY = titleBarRect.height() / (float) headerRect.height();
        return (1f - (1f - scaleFactorY) * gradientRatio);
    }
}
