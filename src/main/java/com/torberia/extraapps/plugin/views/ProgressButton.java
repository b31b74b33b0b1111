/*
 * Draws a text label centered over a ProgressBar, so one view serves as both the button and the
 * download progress. Callers set the label with setText and read it back to decide what a tap
 * does. While the label contains the in-progress marker, onDraw shows the current percentage
 * instead. setEnabled switches the label paint between a large white style and a small grey one.
 */
package com.torberia.extraapps.plugin.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ProgressButton extends ProgressBar {
    private String text = "下载";
    private TextPaint textPaint;

    private boolean enabledState;

    public ProgressButton(Context context) {
        super(context);
        initPaint();
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * Called from every constructor. setEnabled(true) here sets the initial paint and resets
     * progress, and it needs textPaint to exist already.
     */
    private void initPaint() {
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.density = getResources( ).getDisplayMetrics( ).density;
        textPaint.setTextAlign(Paint.Align.CENTER);
        setEnabled(true);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save( );
        // Moves the origin to the view center. Because the paint is center-aligned, the text is
        // drawn around x = 0, and adding the font's bottom metric moves the baseline down.
        canvas.translate(
                getMeasuredWidth( ) / 2,
                getMeasuredHeight( ) / 2 + textPaint.getFontMetrics( ).bottom);
        // The percentage uses integer math: progress 37 of max 100 draws (37%), and progress 1 of
        // max 3 draws (33%).
        if (text.contains("正在")) {
            canvas.drawText("(" + getProgress( ) * 100 / getMax( ) + "%)", 0, 0, textPaint);
        } else {
            canvas.drawText(text, 0, 0, textPaint);
        }
        canvas.restore( );
    }

    /**
     * Stores the label; the new text appears on the next draw.
     */
    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.enabledState = enabled;
        // Disabled uses grey text at size 20 and enabled uses white at size 35. Enabling also
        // resets progress to 0, so a new label is not drawn over a stale bar.
        textPaint.setColor(enabled ? 0xFFFFFFFF : 0xFF888888);
        textPaint.setTextSize(enabled ? 35 : 20);
        if (enabled) {
            setProgress(0);
        }
    }
}
