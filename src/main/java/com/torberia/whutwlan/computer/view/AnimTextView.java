/*
 * Draws its text by hand with a private TextPaint instead of TextView's own rendering, and can
 * slide from one string to another. The paint copies color and size from the view. updateTextAlign
 * recomputes the start point after measuring, padding or gravity changes, so onDraw only reads
 * textX and textY. setTextSmooth keeps the old text, sets the new one and starts a 500 ms
 * animator. While it runs, onDraw draws both strings offset by the animated value and keeps
 * invalidating itself until the animator stops.
 */
package com.torberia.whutwlan.computer.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class AnimTextView extends TextView {

    private TextPaint paint; // 画笔
    private float textX; // X坐标
    private float textY; // Y坐标
    /**
     * Text shown before the latest setTextSmooth call; it is drawn only while the animator is
     * running.
     */
    private String oldText;
    /**
     * Null until the first setTextSmooth call; onDraw treats null or a finished animator as no
     * animation.
     */
    private ValueAnimator animator; // 属性动画

    public AnimTextView(Context context) {
        super(context);
        initPaint();
    }

    public AnimTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public AnimTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    // 初始化画笔
    private void initPaint() {
        // ANTI_ALIAS_FLAG 抗锯齿标志
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.density = getResources().getDisplayMetrics().density;
        // Color and size are copied once here; later changes reach the paint only through the
        // setTextColor and setTextSize overrides below.
        paint.setColor(getCurrentTextColor());
        paint.setTextSize(getTextSize()); // 单位px
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        // The null check covers calls that arrive before initPaint has run.
        if (paint != null) paint.setColor(color);
    }

    @Override
    public void setGravity(int gravity) {
        super.setGravity(gravity);
        updateTextAlign();
    }

    // 更新绘制起始点
    private void updateTextAlign() {
        if (paint == null) return;

        // 坐标原点为画笔起始基线(左下角)
        textY = getPaddingTop() + Math.abs(paint.getFontMetrics().top); // 基线高度 + paddingTop
        Log.e("gravity", getGravity() + "|" + getMeasuredWidth());
        // Only these exact gravity values match: with width 200 and paddingRight 10, right gravity
        // gives textX 190, and CENTER gives 100 (integer division, so width 201 also gives 100);
        // anything else, such as CENTER_VERTICAL alone, falls back to left at paddingLeft.
        switch (getGravity()) {
            case Gravity.TOP | Gravity.RIGHT: // 53
            case Gravity.RIGHT: // 5
                paint.setTextAlign(Paint.Align.RIGHT);
                textX = getMeasuredWidth() - getPaddingRight();
                break;
            case Gravity.CENTER: // 17
                paint.setTextAlign(Paint.Align.CENTER);
                textX = getMeasuredWidth() / 2;
                break;
            default:
                paint.setTextAlign(Paint.Align.LEFT);
                textX = getPaddingLeft();
                break;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super, so getMeasuredWidth already holds the new width when the X position is
        // computed.
        updateTextAlign();
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        // size 为 sp，画笔需要换算后的 px
        if (paint != null) paint.setTextSize(getTextSize());
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        updateTextAlign();
    }

    // 平滑显示文字
    public void setTextSmooth(String newText) {
        // Read before setText, otherwise it would already hold the new string.
        this.oldText = getText().toString();
        setText(newText);
        // Animates from 0 to the view height H: with H 60 and value 30, the old text sits 30 px
        // above its resting line and the new text 30 px below it, so the old text scrolls out the
        // top while the new one rises into place.
        animator = ValueAnimator.ofFloat(0, getMeasuredHeight());
        animator.setDuration(500);
        animator.start();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean isAnimating = (animator != null && animator.isStarted());

        if (isAnimating) {
            // 绘制两条文字，产生动画
            canvas.drawText(oldText, textX, textY - (float) animator.getAnimatedValue(), paint);
            canvas.drawText(getText().toString(), textX, textY + getMeasuredHeight() - (float) animator.getAnimatedValue(), paint);
        } else {
            canvas.drawText(getText().toString(), textX, textY, paint);
        }
        // Asking for another frame on every pass drives the animation, since no update listener is
        // attached to the animator.
        if (isAnimating) invalidate();
    }
}
