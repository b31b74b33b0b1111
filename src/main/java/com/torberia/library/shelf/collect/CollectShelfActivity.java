/*
 * Collects shelf records while the user walks the library. The user picks an area, sets a row
 * number and types the call-number ranges at both ends of a shelf, and the compass gives the
 * shelf's heading. commitShelf appends one line per end to a text file and moves the saved row on
 * by two. ShelfPreferences keeps the area and row between commits, and the Enter key moves focus
 * through the fields and commits at the last one.
 */
package com.torberia.library.shelf.collect;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torberia.bus.main.R;
import com.torberia.countdown.BaseActivity;
import com.torberia.countdown.view.ReminderDialog;
import com.torberia.library.shelf.util.ShelfCompassController;
import com.torberia.library.shelf.util.ShelfPreferences;
import com.torberia.whutwlan.util.TextFileWriter;

/**
 * 此类用作收取图书馆各排书架信息
 */
public class CollectShelfActivity extends BaseActivity implements View.OnKeyListener {
    /**
     * Indexed by the area saved in ShelfPreferences, so a stored area must lie in 0 to 7.
     */
    private static final String[] SHELF_AREAS = {
            "三楼东区", "三楼西区", "三楼南区", "三楼北区",
            "四楼南区", "四楼北区", "五楼南区", "五楼北区"};
    private View compassView;
    private TextView debugView;
    private TextView nameView;
    private TextView numView;
    private TextView end1View;
    private TextView end2View;
    private TextView end1StemView;
    private TextView end2StemView;
    private TextView end1LetterView;
    private TextView end1HorizontalView;
    private TextView end2LetterView;
    private TextView end2HorizontalView;
    private ShelfCompassController compassController;
    /**
     * When true, tapping the row field adds one; a long press toggles this mode.
     */
    private boolean numberEditable = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_shelf);
        setSupportActionBar((Toolbar) findViewById(R.id.toolBar));
        findViewById(R.id.wifi_back_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bindViews();

        compassController = new ShelfCompassController(this);
        compassController.setCompassView(compassView);
        compassController.setDebugView(debugView);
        showSavedShelf();

        // 长按切换数字输入框是否可点击递增
        numView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                numberEditable = !numberEditable;
                // Turning the mode on resets the row to 1, ready to count up.
                if (numberEditable) numView.setText("1");
                Toast.makeText(getApplicationContext(), "切换clickable为" + numberEditable, Toast.LENGTH_SHORT).show();
                return true;
            }
        });
    }

    private void bindViews() {
        compassView = findViewById(R.id.library_shelf_compass);
        debugView = (TextView) findViewById(R.id.debug);
        nameView = (TextView) findViewById(R.id.library_shelf_edit_name);
        numView = (TextView) findViewById(R.id.library_shelf_edit_num);
        end1View = (TextView) findViewById(R.id.library_shelf_edit_end1);
        end2View = (TextView) findViewById(R.id.library_shelf_edit_end2);
        end1StemView = (TextView) findViewById(R.id.library_shelf_edit_end1_gan);
        end2StemView = (TextView) findViewById(R.id.library_shelf_edit_end2_gan);
        end1LetterView = (TextView) findViewById(R.id.library_shelf_edit_end1_zimu);
        end1HorizontalView = (TextView) findViewById(R.id.library_shelf_edit_end1_henggan);
        end2HorizontalView = (TextView) findViewById(R.id.library_shelf_edit_end2_henggan);
        end2LetterView = (TextView) findViewById(R.id.library_shelf_edit_end2_zimu);
        end1View.setOnKeyListener(this);
        end2View.setOnKeyListener(this);
        end1StemView.setOnKeyListener(this);
        end2StemView.setOnKeyListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (compassController != null) compassController.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (compassController != null) compassController.stop();
    }

    /**
     * Reloads the area name and row from preferences, which is how the new row shows after a
     * commit.
     */
    private void showSavedShelf() {
        ShelfPreferences shelfPreferences = new ShelfPreferences(this);
        nameView.setText(SHELF_AREAS[shelfPreferences.getArea()]);
        numView.setText(shelfPreferences.getRow() + "");
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.library_shelf_edit_name:
                (new ReminderDialog(this, "选择书架位置", SHELF_AREAS, -1))
                        .setOnSelectListener(new ReminderDialog.ReminderSelectListener() {
                            @Override
                            public void onSelect(int which) {
                                nameView.setText(SHELF_AREAS[which]);
                                // The chosen index is stored as the area, so showSavedShelf shows
                                // the same name on the next load.
                                new ShelfPreferences(CollectShelfActivity.this).setArea(which);
                            }
                        }).show();
                break;
            case R.id.library_shelf_edit_num:
                if (numberEditable) {
                    // Expects the field to hold a whole number; Integer.valueOf throws otherwise.
                    int num = Integer.valueOf(numView.getText().toString());
                    numView.setText((num + 1) + "");
                }
                break;
            case R.id.library_shelf_edit_commit:
                commitShelf();
                break;
        }
    }

    /**
     * Writes both ends of a shelf as separate rows: with row 5 the first end is recorded as row 5,
     * the second as row 6, and the next shelf starts at row 7.
     */
    private void commitShelf() {
        TextFileWriter textFileWriter = new TextFileWriter(this, "shelf", "shelfList.txt");
        // The compass degree is shifted by 180 before it is stored, so a reading of 90 is written
        // as 270, with its direction worked out from that value.
        int degree = compassController.getDegree() + 180;
        int num = Integer.valueOf(numView.getText().toString());
        // An index is letter plus number in upper case, then "-" and the horizontal part, then "/"
        // and the stem, each added only when filled in: letter i, number 247, horizontal 2 and
        // stem 1 give I247-2/1.
        String shelfIndex1 = end1LetterView.getText().toString().toUpperCase()
                +end1View.getText().toString().toUpperCase();
        String horizontalIndex = end1HorizontalView.getText().toString();
        if (!horizontalIndex.equals("")) {
            shelfIndex1 += "-" + horizontalIndex;
        }
        String stemName = end1StemView.getText().toString();
        if (!stemName.equals("")) {
            shelfIndex1 += "/" + stemName;
        }
        // Each line reads area, row and the row word, then index, degree and direction, separated
        // by "|".
        textFileWriter.append("\n" + nameView.getText().toString() + num + "排|" + shelfIndex1 + "|" + degree + "|" + ShelfCompassController.toDirection(degree));

        String shelfIndex2 = end2LetterView.getText().toString().toUpperCase()
                +end2View.getText().toString().toUpperCase();
        horizontalIndex = end2HorizontalView.getText().toString();
        if (!horizontalIndex.equals("")) {
            shelfIndex2 += "-" + horizontalIndex;
        }
        stemName = end2StemView.getText().toString();
        if (!stemName.equals("")) {
            shelfIndex2 += "/" + stemName;
        }
        // The second end is written only when any of its fields is filled in, but the row still
        // moves on by two.
        if (!shelfIndex2.equals("")) {
            textFileWriter.append("\n" + nameView.getText().toString() + (num + 1) + "排|" + shelfIndex2 + "|" + degree + "|" + ShelfCompassController.toDirection(degree));
        }
        new ShelfPreferences(this).setRow(num + 2);
        // Only the number and stem fields are cleared; the letter and horizontal fields carry over
        // to the next shelf.
        end1View.setText("");
        end2View.setText("");
        end1StemView.setText("");
        end2StemView.setText("");
        end1View.requestFocus();
        showSavedShelf();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean consumed = false;
        // Enter is consumed on both key down and key up, but focus moves only on the non-down
        // event, so each press steps once.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            consumed = true;
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                switch (v.getId()) {
                    case R.id.library_shelf_edit_end1:
                        end1StemView.requestFocus();
                        break;
                    case R.id.library_shelf_edit_end1_gan:
                        end2View.requestFocus();
                        break;
                    case R.id.library_shelf_edit_end2:
                        end2StemView.requestFocus();
                        break;
                    case R.id.library_shelf_edit_end2_gan:
                        // Enter in the last field commits, which runs the chain end1, end1 stem,
                        // end2, end2 stem, then commit.
                        commitShelf();
                        break;
                }
            }
        }
        return consumed;
    }
}
