/*
 * Draws a horizontal bar for one credit category, with a "current/total" label in a strip kept
 * free at its right edge. setCredit scales the credits onto the 0–1000 range set in init and
 * passes them to setProgress. setProgress only starts a ValueAnimator and attaches no listener to
 * it. While that animator runs, onDraw reads its value on every frame, passes it to the superclass
 * and redraws again. The label is worked out from the drawn progress, so the number counts up
 * together with the bar.
 */
package com.torberia.grades.statistics;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ProgressBar;

import com.torberia.bus.commen.DisplayUtils;

public class CreditsProgress extends ProgressBar
{

	private TextPaint mPaint;
	/**
	 * Width of the sample label. Both the layers' right edge and the text origin are measured from
	 * the right edge minus this width.
	 */
	private int max_text_width;
	private int currentProgress=0;
	private static final int OFFSET=10;
	private int targetProgress;
	private ValueAnimator animator;
	private float creditCurrent, creditTotal;

	public CreditsProgress(Context context)
	{
		super(context);
		init();
	}

	public CreditsProgress(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);
		init();
	}

	public CreditsProgress(Context context, AttributeSet attributeSet, int defStyle)
	{
		super(context, attributeSet, defStyle);
		init();
	}

	private void init()
	{
		this.setMax(1000);
		mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		mPaint.density = getResources().getDisplayMetrics().density;
		mPaint.setColor(Color.BLACK);
		mPaint.setTextSize(DisplayUtils.spToPx(getContext(), 14.0F));
		max_text_width = (int) mPaint.measureText("99.0/99.9");
	}

	public void setCredit(float currentCredit, float totalCredit)
	{
		creditCurrent = currentCredit;
		creditTotal = totalCredit;
		// Maps credits onto the 0–1000 scale, so 12.5 of 50 credits gives 250.
		this.setProgress((int) (1000 * currentCredit / totalCredit));
	}

	public void setProgressColor(int color)
	{
		Drawable progressDrawable = this.getProgressDrawable();
		if (progressDrawable != null && progressDrawable instanceof LayerDrawable)
		{
			LayerDrawable layerDrawable = (LayerDrawable) progressDrawable;
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(color);
			bg.setCornerRadius(DisplayUtils.dpToPx(getContext(), 10.0F));
			ClipDrawable progress = new ClipDrawable(bg, Gravity.LEFT, ClipDrawable.HORIZONTAL);
			layerDrawable.setDrawableByLayerId(android.R.id.progress, progress);
		}
		this.invalidate();
	}

	@Override
	public synchronized void setProgress(int progress)
	{
		// This is compared with currentProgress, the value last drawn, so asking again for the
		// value already shown starts no animation.
		if(progress != currentProgress){
			animator = ValueAnimator.ofInt(this.getProgress(), progress);
			targetProgress = progress;
			animator.setDuration(1500);
			animator.setStartDelay(300);
			animator.start();
			this.invalidate();
		}
	}

	@Override
	protected synchronized void onDraw(Canvas canvas)
	{
		boolean isAnimating = animator != null && animator.isStarted();
		if (isAnimating)
		{
			super.setProgress((Integer)animator.getAnimatedValue());
			currentProgress = (Integer) animator.getAnimatedValue();
		}else{
			super.setProgress( targetProgress);
			currentProgress = targetProgress;
		}
		Drawable progressDrawable = this.getProgressDrawable();
		if (progressDrawable != null && progressDrawable instanceof LayerDrawable)
		{
			LayerDrawable layerDrawable = (LayerDrawable) progressDrawable;
			Drawable progress;
			for(int i = 0; i < layerDrawable.getNumberOfLayers(); i++)
			{
				progress = layerDrawable.getDrawable(i);
				Rect bounds = progress.copyBounds();
				// Every layer ends OFFSET pixels short of the label strip, so the bar never runs
				// under the text.
				bounds.right = getMeasuredWidth() - max_text_width -OFFSET;
				progress.setBounds(bounds);
			}
		}
		super.onDraw(canvas);
		canvas.save();
		canvas.translate(getMeasuredWidth() - max_text_width, 0);

		// Scales the final credit by how far the bar has come. For 30 of 60 credits the target is
		// 500, and at a drawn progress of 250 the label reads 15.0.
		float extenstion = targetProgress ==0? 0 :(currentProgress*creditCurrent/targetProgress);
		String text =String.format("%.1f", extenstion);
		String maxText = String.format("%.1f", creditTotal);
		// The trailing .0 is dropped only once the label equals the final credit. Frames during
		// the count keep one decimal, and the end state reads, for example, 30/60.
		if(text.endsWith(".0")&&text.equals(String.format("%.1f", creditCurrent))){
			text = text.substring(0,text.length()-2);
		}
		if(maxText.endsWith(".0")){
			maxText = maxText.substring(0,maxText.length()-2);
		}
		text = text+"/"+maxText;

		// The baseline centres the text vertically: half the view height minus the midpoint of the
		// font's top and bottom metrics.
		canvas.drawText(text, 0, getMeasuredHeight() / 2 - (mPaint.getFontMetrics().bottom + mPaint.getFontMetrics().top) / 2, mPaint);
		canvas.restore();

		if (isAnimating)
		{
			invalidate();
		}

	}
}
