/*
 * Configuration activity for an app widget. It reads the widget id from the launching intent,
 * shows a bottom-sheet dialog, and sets RESULT_OK with that id only when the positive button is
 * pressed. Dismissing the dialog in any way finishes the activity, so the host receives whichever
 * result was set last.
 */
package team.itoken.schedule;

import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import team.itoken.dialog.BottomSheetBuilder;

public class WidgetSettingActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String widgetLogTag = "WSA_iz_v3";

    /**
     * Stays INVALID_APPWIDGET_ID unless the intent carries EXTRA_APPWIDGET_ID.
     */
    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The canceled result is set before anything else, so leaving early, pressing back or
        // choosing cancel all report a canceled configuration; under the app widget contract the
        // host then does not add the widget.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.activity_widget_setting);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // If this activity was started with an intent without an app widget ID,
        // finish with a canceled result.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        Resources resources = getResources();
        new BottomSheetBuilder(this).setTitle(R.string.widget_setting_dlg_title)
                .setMessage(R.string.widget_setting_dlg_message)
                .setNegativeButton(resources.getString(R.string.widget_setting_dlg_cancel), new View.OnClickListener() {
                    // Empty handler, so choosing cancel leaves the result at RESULT_CANCELED.
                    @Override public void onClick(View view) {}
                }).setPositiveButton(resources.getString(R.string.widget_setting_dlg_ok), new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        Intent resultValue = new Intent();
                        // The result intent carries the same widget id the activity was started
                        // with, as the app widget configuration contract requires.
                        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                        setResult(RESULT_OK, resultValue);
                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    // Finishing on dismiss covers every way the dialog can close, whichever result
                    // was set.
                    @Override public void onDismiss(DialogInterface dialogInterface) {
                        finish();
                    }
                }).setTextColor(R.color.BLACK).setAccentColor(R.color.red).build().show();

        // Reached only with a valid id, after the dialog has been shown.
        Log.d(widgetLogTag, "mAppWidgetId=" + appWidgetId);
    }

    @Override public void onClick(View v) {
    }
}
