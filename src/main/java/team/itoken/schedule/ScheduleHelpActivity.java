/*
 * Help screen that renders a fixed Markdown text through RichText into a TextView and logs each
 * lifecycle callback it overrides under one tag.
 */
package team.itoken.schedule;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import com.zzhoujay.richtext.RichText;

public final class ScheduleHelpActivity extends AppCompatActivity {
    private static final String helpLogTag = "SHELP_iz_v3";
    /**
     * Markdown source: a level-four heading followed by a single question line.
     */
    private static final String helpText = "#### 课表-疑问与反馈\n" +
            "您在使用过程中遇到了什么问题?\n";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_help);

        Log.d(helpLogTag, "onCreate");

        TextView rich_tv_help_msg = (TextView) findViewById(R.id.rich_tv_help_msg);
        RichText.fromMarkdown(helpText).into(rich_tv_help_msg);
    }

    @Override
    protected void onRestart() {
        // onRestart, onStart and onResume only call super and log, which traces each return of the
        // screen to view.
        super.onRestart();
        Log.d(helpLogTag, "onRestart");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(helpLogTag, "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(helpLogTag, "onResume");
    }

}
