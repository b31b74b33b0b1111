/*
 * Draws a horizontal slider for choosing a range of years, with a start knob and marker above the
 * track and an end knob and marker below it. onMeasure splits the width into 21 equal steps and
 * derives the height. Knob positions are pixel x values whose step index maps to a year, and the
 * first step shows placeholder text instead of a year. setRange turns year strings into positions;
 * dragging moves a knob while keeping a one-step gap. On lift or cancel the listener receives both
 * years, and during a drag the nearest enclosing ScrollView is kept from taking the gesture.
 */
package com.torberia.library.search.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;

import com.torberia.bus.main.R;

import java.util.Calendar;

public class PublishDatePicker extends View {

    private static final int STROKE_WIDTH = 5;
    private static final int PADDING_SMALL = 5;
    private static final int MARGIN = 10;
    private int viewWidth = 0;
    private float centerY = 0;
    /**
     * Width of one year slot, width / 21; halfStep is half of it and also serves as knob radius
     * and the inset of both track ends.
     */
    private float yearStep = 0;
    private float halfStep = 0;
    private Paint paint;
    private Drawable startDrawable, endDrawable;
    private float yearTextWidth;
    /**
     * Knob centres in pixels; these defaults hold until setRange or a drag replaces them.
     */
    private int startX = 60, endX = 290;
    private int currentYear = Calendar.getInstance().get(Calendar.YEAR);
    private ScrollView parentScroll;
    private boolean draggingStart = false;
    private boolean draggingEnd = false;
    RangeChangeListener listener;

    public void setRange(String startYear, String endYear) {
        // Uses viewWidth and halfStep from onMeasure; before the first measure every position
        // comes out 0. An unknown year puts the start knob on the placeholder slot and the end
        // knob at the right end.
        startX = yearToPosition(startYear);
        if (startX == -1) startX = (int) halfStep;
        endX = yearToPosition(endYear);
        if (endX == -1) endX = (int) (viewWidth - halfStep);
        invalidate();
    }

    private int yearToPosition(String startYear) {
        if (startYear != null) {
            try {
                Integer year = Integer.valueOf(startYear);
                // Only the current year and the 18 before it pass; null, non-numbers, future years
                // and older years all give -1.
                if (year > 1900 && year < currentYear + 10) {
                    int i = currentYear - year;
                    if (i >= 0 && i < 19) {
                        // The middle of the year's slot. Example: with viewWidth 420, halfStep is
                        // 10, so i = 0 gives 400 and i = 2 gives 360.
                        return (int) (viewWidth - halfStep * (2 * i + 2));
                    }
                }
            } catch (Exception e) {
            }
        }
        return -1;
    }

    public void setOnChangeYearListener(RangeChangeListener listener) {
        this.listener = listener;
    }

    public PublishDatePicker(Context context) {
        super(context);
        init();
    }

    public PublishDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PublishDatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setTextSize(22);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        yearTextWidth = paint.measureText("1999");
        startDrawable = ContextCompat.getDrawable(getContext(), R.drawable.adv_pubdate_pick_start);
        // Markers are drawn at 80% of their intrinsic size, and these bounds also drive the height
        // and label offsets.
        startDrawable.setBounds(0, 0, (int) (startDrawable.getIntrinsicWidth() * 0.8), (int) (startDrawable.getIntrinsicHeight() * 0.8));
        endDrawable = ContextCompat.getDrawable(getContext(), R.drawable.adv_pubdate_pick_end);
        endDrawable.setBounds(0, 0, (int) (endDrawable.getIntrinsicWidth() * 0.8), (int) (endDrawable.getIntrinsicHeight() * 0.8));
    }

    private void findScrollParent() {
        if (parentScroll == null) {
            ViewParent x = getParent();
            while (x != null) {
                if (x instanceof ScrollView) {
                    parentScroll = (ScrollView) x;
                    return;
                }
                x = x.getParent();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (width != 0) {
            viewWidth = width;
            float v = width / 21f;
            yearStep = v;
            halfStep = v / 2;
            // Twice one half: knob radius, padding, marker height, padding and a text line, so
            // centerY leaves room for the start label above and the end label below.
            int contentHeight = (int) ((halfStep + PADDING_SMALL +
                    startDrawable.getBounds().bottom + PADDING_SMALL + paint.getFontMetrics().bottom - paint.getFontMetrics().top) * 2);
            height = contentHeight;
            centerY = height / 2f;
            findScrollParent();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#aaaaaa"));
        // Grey track between the outermost knob centres with round caps, then the selected segment
        // and the two knobs of radius halfStep on top.
        canvas.drawRect(halfStep, centerY - STROKE_WIDTH, viewWidth - halfStep, centerY + STROKE_WIDTH, paint);
        canvas.drawCircle(halfStep, centerY, STROKE_WIDTH, paint);
        canvas.drawCircle(viewWidth - halfStep, centerY, STROKE_WIDTH, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#56b7a4"));
        canvas.drawRect(startX, centerY - STROKE_WIDTH, endX, centerY + STROKE_WIDTH, paint);
        canvas.drawCircle(startX, centerY, halfStep, paint);
        canvas.drawCircle(endX, centerY, halfStep, paint);
        canvas.save();
        canvas.translate(startX - startDrawable.getBounds().right / 2, centerY - startDrawable.getBounds().bottom - halfStep - PADDING_SMALL);
        startDrawable.draw(canvas);
        canvas.restore();
        canvas.save();
        canvas.translate(endX - startDrawable.getBounds().right / 2, centerY + halfStep + PADDING_SMALL);
        endDrawable.draw(canvas);
        canvas.restore();
        paint.setColor(Color.parseColor("#666666"));
        // Labels are centred on their knob but clamped by half a label's width so text at either
        // edge stays inside the view.
        canvas.drawText(positionToYear(startX, "不限"), startX < yearTextWidth / 2f ? yearTextWidth / 2f : startX,
                centerY - startDrawable.getBounds().bottom - halfStep - PADDING_SMALL - paint.getFontMetrics().bottom - PADDING_SMALL, paint);
        canvas.drawText(positionToYear(endX, "不限"), endX > viewWidth - yearTextWidth / 2f ? viewWidth - yearTextWidth / 2f : endX,
                centerY + halfStep + PADDING_SMALL + startDrawable.getBounds().bottom + PADDING_SMALL - paint.getFontMetrics().top, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.e("touch", event.getAction() + "|" + event.getX() + "|");
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The start knob is hit from three half steps left to one half step right of its
                // centre, or within five half steps in the upper half where its marker is; the end
                // knob mirrors this to the right and in the lower half. Start is tested first, so
                // it wins where both match.
                if (event.getX() >= startX - 3 * halfStep && event.getX() <= startX + halfStep
                        || event.getX() >= startX - 5 * halfStep && event.getX() <= startX + 5 * halfStep && event.getY() < centerY) {
                    draggingStart = true;
                    if (parentScroll != null)
                        parentScroll.requestDisallowInterceptTouchEvent(true);
                    return true;
                } else if (event.getX() >= endX - halfStep && event.getX() <= endX + 3 * halfStep
                        || event.getX() >= endX - 5 * halfStep && event.getX() <= endX + 5 * halfStep && event.getY() > centerY) {
                    draggingEnd = true;
                    if (parentScroll != null)
                        parentScroll.requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                // A down event away from both knobs is not consumed, so the rest of that gesture
                // does not reach this view.
                break;
            case MotionEvent.ACTION_MOVE:
                if (draggingStart) {
                    int i = (int) event.getX();
                    // Keeps the start knob at least one yearStep left of the end knob and no
                    // further left than the track start.
                    if (i > endX - 2 * halfStep) i = (int) (endX - 2 * halfStep);
                    else if (i < halfStep) i = (int) halfStep;
                    startX = i;
                    invalidate();
                } else if (draggingEnd) {
                    int i = (int) event.getX();
                    // Keeps the end knob at least one yearStep right of the start knob and no
                    // further right than the track end.
                    if (i < startX + 2 * halfStep) i = (int) (startX + 2 * halfStep);
                    else if (i > viewWidth - halfStep) i = (int) (viewWidth - halfStep);
                    endX = i;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                draggingEnd = draggingStart = false;
                if (parentScroll != null)
                    parentScroll.requestDisallowInterceptTouchEvent(false);
                if (listener != null) {
                    // Slot 0 is reported as "1900" rather than the on-screen placeholder.
                    listener.onRangeChanged(positionToYear(startX, "1900"), positionToYear(endX, "1900"));
                }
                return true;
        }
        return false;
    }

    private String positionToYear(int position, String emptyTip) {
        // Example with viewWidth 420 (yearStep 20, halfStep 10): position 10 gives slot 0, the
        // placeholder; 30 gives slot 1, currentYear - 18; 400 gives slot 19, currentYear; the
        // right end, 410, gives slot 20, currentYear + 1.
        int i = (int) ((position - halfStep) / yearStep);
        if (i == 0) return emptyTip;
        else return "" + (i + (currentYear - 19));
    }

    public interface RangeChangeListener {
        void onRangeChanged(String startYear, String endYear);
    }
}
