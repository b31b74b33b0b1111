package com.torberia.grades.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 手势密码视图。手指划过的点按顺序连成图案，抬起时通过 PatternListener 回调。
 * 图案与字符串互转：每个点记为一位数字 row * 3 + column。
 */
public class JwcLockPatternView extends View {

    public interface PatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<PatternCell> pattern);

        void onPatternDetected(List<PatternCell> pattern);
    }

    /** Correct 正常，Wrong 显示为错误（红色） */
    public enum DisplayMode {
        Correct, Wrong
    }

    public static final class PatternCell {
        final int row;
        final int column;

        PatternCell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof PatternCell)) {
                return false;
            }
            PatternCell other = (PatternCell) o;
            return row == other.row && column == other.column;
        }

        @Override
        public int hashCode() {
            return row * 3 + column;
        }

        @Override
        public String toString() {
            return "(" + row + "," + column + ")";
        }
    }

    private static final int COLOR_NORMAL = Color.parseColor("#B0BEC5");
    private static final int COLOR_SELECTED = Color.parseColor("#0078BF");
    private static final int COLOR_WRONG = Color.parseColor("#E53935");

    private final ArrayList<PatternCell> pattern = new ArrayList<>();
    private final boolean[][] selected = new boolean[3][3];
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private PatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inputEnabled = true;
    private boolean inProgress = false;
    private float touchX = -1;
    private float touchY = -1;

    public JwcLockPatternView(Context context) {
        this(context, null);
    }

    public JwcLockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        setSaveEnabled(true);
    }

    public void setOnPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        for (boolean[] row : selected) {
            java.util.Arrays.fill(row, false);
        }
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    public void enableInput() {
        inputEnabled = true;
    }

    public static String patternToString(List<PatternCell> cells) {
        if (cells == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (PatternCell cell : cells) {
            sb.append(cell.row * 3 + cell.column);
        }
        return sb.toString();
    }

    public static List<PatternCell> stringToPattern(String s) {
        List<PatternCell> cells = new ArrayList<>();
        for (int i = 0; i < s.length(); i++) {
            int index = s.charAt(i) - '0';
            cells.add(new PatternCell(index / 3, index % 3));
        }
        return cells;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    private float cellSize() {
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellSize() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellSize() * (row + 0.5f);
    }

    /** 触点落在某个点的圆内时返回该点 */
    private PatternCell hitCell(float x, float y) {
        float radius = cellSize() * 0.3f;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                float dx = x - centerX(column);
                float dy = y - centerY(row);
                if (dx * dx + dy * dy <= radius * radius) {
                    return new PatternCell(row, column);
                }
            }
        }
        return null;
    }

    private void addCell(PatternCell cell) {
        if (cell == null || selected[cell.row][cell.column]) {
            return;
        }
        selected[cell.row][cell.column] = true;
        pattern.add(cell);
        if (listener != null) {
            listener.onPatternCellAdded(new ArrayList<>(pattern));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                PatternCell first = hitCell(event.getX(), event.getY());
                if (first != null) {
                    inProgress = true;
                    if (listener != null) {
                        listener.onPatternStart();
                    }
                    addCell(first);
                }
                touchX = event.getX();
                touchY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                PatternCell cell = hitCell(event.getX(), event.getY());
                if (cell != null && !inProgress) {
                    inProgress = true;
                    if (listener != null) {
                        listener.onPatternStart();
                    }
                }
                addCell(cell);
                touchX = event.getX();
                touchY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                touchX = -1;
                touchY = -1;
                if (inProgress && !pattern.isEmpty()) {
                    inProgress = false;
                    if (listener != null) {
                        listener.onPatternDetected(new ArrayList<>(pattern));
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                inProgress = false;
                clearPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = cellSize();
        int activeColor = displayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_SELECTED;
        linePaint.setStrokeWidth(size * 0.06f);
        linePaint.setColor(activeColor);
        for (int i = 1; i < pattern.size(); i++) {
            PatternCell a = pattern.get(i - 1);
            PatternCell b = pattern.get(i);
            canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), linePaint);
        }
        if (inProgress && !pattern.isEmpty() && touchX >= 0) {
            PatternCell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, linePaint);
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                boolean on = selected[row][column];
                circlePaint.setStyle(Paint.Style.STROKE);
                circlePaint.setStrokeWidth(size * 0.03f);
                circlePaint.setColor(on ? activeColor : COLOR_NORMAL);
                canvas.drawCircle(centerX(column), centerY(row), size * 0.3f, circlePaint);
                circlePaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(centerX(column), centerY(row), size * (on ? 0.1f : 0.05f), circlePaint);
            }
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SavedState state = new SavedState(super.onSaveInstanceState());
        state.serializedPattern = patternToString(pattern);
        state.displayMode = displayMode.ordinal();
        state.inputEnabled = inputEnabled;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState saved = (SavedState) state;
        super.onRestoreInstanceState(saved.getSuperState());
        clearPattern();
        for (PatternCell cell : stringToPattern(saved.serializedPattern)) {
            selected[cell.row][cell.column] = true;
            pattern.add(cell);
        }
        displayMode = DisplayMode.values()[saved.displayMode];
        inputEnabled = saved.inputEnabled;
        invalidate();
    }

    public static class SavedState extends BaseSavedState {

        public static final Parcelable.Creator CREATOR = new SavedStateCreator();

        String serializedPattern = "";
        int displayMode;
        boolean inputEnabled;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in) {
            super(in);
            serializedPattern = in.readString();
            displayMode = in.readInt();
            inputEnabled = in.readInt() == 1;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(serializedPattern);
            dest.writeInt(displayMode);
            dest.writeInt(inputEnabled ? 1 : 0);
        }
    }
}
