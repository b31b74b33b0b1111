/*
 * A square view drawn as the refresh action view, showing a sync icon centred in it that spins
 * while a refresh runs. setEnable(false) starts an endlessly repeating animator. onDraw reads its
 * value as the rotation angle and keeps redrawing while it is started. setEnable(true) only clears
 * the refreshing flag; the animator cancels itself at its next repeat, so the current 500 ms sweep
 * finishes first.
 */
package com.torberia.grades.statistics;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class RotationRefreshButton extends View
{

	private static final float SIZE_RATIO = 0.5f;
	private int buttonSize, iconSize;
	private Paint paint;
	private boolean refreshing = false;
	private Drawable icon = null;
	private ValueAnimator rotateAnimator;
	/**
	 * Construction time, used to hold back the first spin.
	 */
	private long lastStartTime;

	public RotationRefreshButton(Context context)
	{
		this(context, null);
	}

	public RotationRefreshButton(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public RotationRefreshButton(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initView();
	}

	private void initView()
	{
		icon = getContext().getResources().getDrawable(android.R.drawable.stat_notify_sync);
		paint = new Paint();
		paint.setColor(Color.parseColor("#0078BF"));
		paint.setStrokeWidth(6);
		lastStartTime = System.currentTimeMillis();
		Log.e("RotationRefreshButton","init");
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int height = MeasureSpec.getSize(heightMeasureSpec);
		Log.e("RotationRefreshButton","onMeasure|"+height);
		// A zero height keeps the last size, which starts at 0. The icon is capped at half the
		// height: a height of 112 caps it at 56, and a 48-pixel icon stays 48.
		if(height!=0){
			buttonSize = height;
			int sizeTmp = icon.getIntrinsicWidth();
			int GOLDEN_EXTENSION = (int) (height *SIZE_RATIO);
			sizeTmp = sizeTmp > GOLDEN_EXTENSION ? GOLDEN_EXTENSION : sizeTmp;
			iconSize = sizeTmp;
			icon.setBounds(0,0,iconSize,iconSize);
		}
		setMeasuredDimension(buttonSize,buttonSize);
	}

	public boolean getEnable()
	{
		return !refreshing;
	}

	public void setEnable(boolean enable)
	{
		Log.e("RotationRefreshButton","setRotate|"+enable);
		setClickable(enable);
		refreshing = !enable;
		if (!enable)
		{
			// Each 500 ms cycle sweeps 0 to 179 degrees and restarts at 0, with linear timing so
			// the speed is steady.
			rotateAnimator = ValueAnimator.ofInt(0, 179);
			rotateAnimator.setDuration(500);
			rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
			rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
			rotateAnimator.setInterpolator(new LinearInterpolator());
			rotateAnimator.addListener(new Animator.AnimatorListener()
			{
				@Override
				public void onAnimationStart(Animator animation)
				{

				}

				@Override
				public void onAnimationEnd(Animator animation)
				{

				}

				@Override
				public void onAnimationCancel(Animator animation)
				{

				}

				@Override
				public void onAnimationRepeat(Animator animation)
				{
					if (!refreshing)
					{
						// Ending on a repeat lets the current sweep finish instead of stopping
						// mid-turn.
						animation.cancel();
					}
				}
			});
			long delay = System.currentTimeMillis() - lastStartTime;
			// The spin starts no sooner than 500 ms after construction. Called 200 ms in, the
			// delay is 300 ms.
			rotateAnimator.setStartDelay(delay<500?500 - delay:0);
			rotateAnimator.start();
		}
		this.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if(rotateAnimator==null){
			Log.e("RotationRefreshButton","onDraw");
		}
		super.onDraw(canvas);
		boolean isAnimating = rotateAnimator != null && rotateAnimator.isStarted();
		int rotateDegree = isAnimating ? (Integer) rotateAnimator.getAnimatedValue() : 0;
		//draw icon
		if (icon != null)
		{
			canvas.save();
			// Centres the icon by offsetting it half the spare space on each axis before rotating
			// it about its own centre.
			canvas.translate((buttonSize - iconSize) / 2, (buttonSize - iconSize) / 2);
			canvas.rotate(rotateDegree, iconSize / 2, iconSize / 2);
			icon.draw(canvas);
			canvas.restore();
		}
		if (isAnimating)
		{
			this.invalidate();
		}
	}
}
