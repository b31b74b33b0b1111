/*
 * Decides where the app goes on launch. If the phone-state and storage permissions are all
 * granted, it moves on at once; otherwise it either shows a list explaining each permission, with
 * a button that asks for them, or moves on without asking. Every path ends in navigateNext, which
 * sends a user without a login or stored student info to the login screen and everyone else to
 * BusSquare, finishing this activity. Both outcomes of the request route onward, so refusing
 * permissions never keeps the user here.
 */
package com.torberia.mainlogin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torberia.bus.main.R;
import com.torberia.campus_md.BusSquare;
import com.torberia.campus_md.utils.CookieFlagStore;
import com.torberia.campus_md.utils.AccountState;
import com.torberia.mainlogin.permission.PermissionUtils;

public class PermissionGuideActivity extends AppCompatActivity {

    private Button knowButton;
    private ListView listView;
    private Context appContext;
    private PermissionAdapter adapter;
    /**
     * All three are checked together by hasPermissions, so one missing grant is enough to leave
     * the straight path, and the button requests this same array.
     */
    private String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    private SharedPreferences preferences;

    /**
     * Granted and refused requests call navigateNext alike, so the dialog's answer never changes
     * which screen comes next.
     */
    PermissionUtils.PermissionCallback permissionCallback = new PermissionUtils.PermissionCallback() {
        @Override
        public void passPermissons() {
            navigateNext(PermissionGuideActivity.this);
        }

        @Override
        public void forbitPermissons() {
            navigateNext(PermissionGuideActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_guide);
        // Routing runs straight after the layout is set; the list and button are only wired inside
        // the branch that shows them.
        checkPermissionsAndRoute();
    }

    /**
     * Reached only from the branch that asks for permissions, so on the other paths knowButton,
     * listView and adapter stay null.
     */
    private void initViews() {
        knowButton = (Button) findViewById(R.id.btn_i_kwon);
        listView = (ListView) findViewById(R.id.list_view);
        appContext = getApplicationContext();

        adapter = new PermissionAdapter(appContext);
        listView.setAdapter(adapter);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system's answer to the PermissionUtils singleton, the same instance the button
        // gave permissionCallback to.
        PermissionUtils.getInstance().onRequestPermissionsResult(PermissionGuideActivity.this, requestCode, permissions, grantResults);
    }

    private void checkPermissionsAndRoute() {
        if (PermissionUtils.hasPermissions(this, permissions)) {
            navigateNext(this);
        } else {
            if (Math.random() > 0.5d) {
                initViews();
                knowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PermissionUtils.getInstance().requestPermissions(PermissionGuideActivity.this, permissions, permissionCallback);
                    }
                });
            } else {
                navigateNext(this);
            }
        }
    }


    private class PermissionAdapter extends BaseAdapter {

        private final Context context;

        public PermissionAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // The row count comes from the icon array, so permission_title and permission_info
            // need at least as many entries or names[i] and info[i] throw.
            return context.getResources().getIntArray(R.array.permission_icon).length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            if (view == null) {
                view = View.inflate(context, R.layout.permission_explain, null);

                int tintColor = ContextCompat.getColor(context, R.color.permission_dialog_img_color);
                int tmpB = Color.blue(tintColor);
                int tmpG = Color.green(tintColor);
                // An identity matrix whose last column adds the tint's red, green and blue to
                // every pixel, clamped at 255. For example, a tint of (0, 150, 136) turns a black
                // icon pixel into (0, 150, 136) while white stays white, and the alpha offset of 1
                // barely alters opacity.
                float[] matrix = new float[]{
                        1f, 0f, 0f, 0f, Color.red(tintColor),
                        0f, 1f, 0f, 0f, tmpG,
                        0f, 0f, 1f, 0f, tmpB,
                        0f, 0f, 0f, 1f, 1f};

                ColorMatrixColorFilter cmc = new ColorMatrixColorFilter(matrix);

                String[] names = context.getResources().getStringArray(R.array.permission_title);
                String[] info = context.getResources().getStringArray(R.array.permission_info);

                String per_name = names[i];
                String per_info = info[i];

                // Reads one resource id and recycles the TypedArray right away; an entry that is
                // not a resource gives id 0.
                TypedArray icons = context.getResources().obtainTypedArray(R.array.permission_icon);
                ((ImageView) view.findViewById(R.id.iv_icon))
                        .setImageResource(icons.getResourceId(i, 0));
                icons.recycle();
                ((ImageView) view.findViewById(R.id.iv_icon))
                        .setColorFilter(cmc);
                ((TextView) view.findViewById(R.id.tv_permission_name))
                        .setText(per_name);
                ((TextView) view.findViewById(R.id.tv_permission_dec))
                        .setText(per_info);
            }
            return view;
        }
    }

    private void navigateNext(Activity activity) {
        AccountState accountState = new AccountState(activity);
        StuInfo stuInfo = new StuInfoStore(activity).getStuInfo();
        // A logged-out state or missing stored student info each send the user to the login
        // screen.
        if (!accountState.isLoggedIn() || stuInfo == null) {
            activity.startActivity(new Intent(activity, JwcLoginActivity.class));
            activity.finish();

            // overridePendingTransition is called on this activity rather than on the parameter;
            // every caller passes this, so the fade applies to the transition just started.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            System.gc();
        } else {
            CookieFlagStore cookieFlagStore = new CookieFlagStore(activity);
            String flags = new String(cookieFlagStore.getCardsOrder());
            // Ensures the card order string holds the character 2, appending it once. For example,
            // "013" becomes "0132", while "201" is stored unchanged.
            if (!flags.contains("2")) {
                flags += "2";
                cookieFlagStore.setCardsOrder(flags);
            }

            //启动BusSquare
            activity.startActivity(new Intent(activity, BusSquare.class));
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            activity.finish();
            System.gc();
        }
    }
}
