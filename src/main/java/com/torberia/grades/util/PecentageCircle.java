/*
 * Draws a circle outline plus an arc covering the given fraction of it, starting from the top.
 * onMeasure derives the centre, radii and stroke width from the measured width, and onDraw uses
 * those values. The setters store a new value and call invalidate to redraw. The colour comes from
 * the first attribute of the PecentageCircle styleable, defaulting to opaque red.
 */
package com.torberia.grades.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.torberia.bus.main.R;

public class PecentageCircle extends View {

	float center;
	float radius = 100, arcRadius;
	float strokeWidth = 0;
	float percentage = 0.75f;
	Paint paint = new Paint();
	int color;
	Context context;

	public PecentageCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				 R.styleable.PecentageCircle);
		this.context = context;
		color = typedArray.getColor(0, 0xFFFF0000);
		typedArray.recycle();
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
	}

	public float getPecentage() {
		return percentage;
	}

	public void setPecentage(float percentage) {
		this.percentage = percentage;
		invalidate();
	}

	public void setColor(int color) {
		this.color = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Paint is reset on each draw because the arc step below widens the stroke, and that width
		// would otherwise carry over to the next circle.
		this.paint.setColor(color);
		this.paint.setStrokeWidth(strokeWidth);
		super.onDraw(canvas);
		canvas.drawCircle(center, center, radius, paint);
		this.paint.setStrokeWidth(strokeWidth * 1.35f);
		RectF oval = new RectF(center - arcRadius, center + -arcRadius, center
				+ arcRadius, center + arcRadius);
        //调整角度使其从上方开始
		canvas.rotate(-90, center, center);
		//画弧形
		canvas.drawArc(oval, 0, 360 * percentage, false, paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only the width is used, so the drawing assumes a square area. For example, width 200
		// gives center 100, radius 97, arcRadius 82.45 and strokeWidth 4.85.
		center = MeasureSpec.getSize(widthMeasureSpec) / 2;
		radius = center - 3;
		arcRadius = radius * 0.85f;
		strokeWidth = radius * 0.05f;
		Log.i("wi", MeasureSpec.getSize(widthMeasureSpec) + "");
		Log.i("hi", MeasureSpec.getSize(heightMeasureSpec) + "");
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
