package com.torberia.grades;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.torberia.bus.main.R;

/*
custom class for gesture detector
 */
class DetailGestureListener implements GestureDetector.OnGestureListener {
    private final ScoreDetailFragment fragment;

    DetailGestureListener(ScoreDetailFragment scoredetailfragment) {
        super();
        fragment = scoredetailfragment;
    }

    public boolean onDown(MotionEvent motionevent) {
        return true;
    }

    public boolean onFling(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1) {
      // Any fling first resets both margins, undoing the drag offsets set in onScroll.
      FrameLayout.LayoutParams layoutparams2=(FrameLayout.LayoutParams)fragment.otherGpaLayout.getLayoutParams();
        layoutparams2.setMargins(0, 0, 0, 0);
        fragment.otherGpaLayout.setLayoutParams(layoutparams2);
        android.widget.LinearLayout.LayoutParams layoutparams1 = (android.widget.LinearLayout.LayoutParams) fragment.listLayout.getLayoutParams();
        layoutparams1.setMargins(0, 0, 0, 0);
        fragment.listLayout.setLayoutParams(layoutparams1);
        Log.e("onFling", (new StringBuilder()).append(motionevent1.getRawY()).toString());
        // Flings slower than 100 px/s vertically only reset the layout.
        if (Math.abs(f1) < 100F) {
            return true;
        }
        // Downward swipe longer than 200 px that starts in the top 40% of the screen hides the
        // panel, but only if it is shown.
        if ((double) (motionevent1.getRawY() - motionevent.getRawY()) > 200D && (double) motionevent.getRawY() < 0.40000000000000002D * (double) ScoreDetailFragment.screenHeight) {
            Log.i("ddd", "xiahua");
            boolean flag = ((Boolean) fragment.otherGpaLayout.getTag()).booleanValue();
            if (flag) {
                fragment.listLayout.setAlpha(1.0F);
                fragment.otherGpaLayout.setVisibility(8);
                fragment.otherGpaLayout.setAnimation(AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.scoredetail_out));
                fragment.otherGpaLayout.setTag(Boolean.valueOf(false));
            }
        } else if ((double) (motionevent.getRawY() - motionevent1.getRawY()) > 200D && (double) motionevent.getRawY() > 0.80000000000000004 * (double) ScoreDetailFragment.screenHeight) {
            fragment.otherGpaLayout.setAlpha(1.0F);
            fragment.detailPopulator = fragment.new DetailPopulator();
            fragment.detailPopulator.populate();
        }
        return true;
    }

    public void onLongPress(MotionEvent motionevent) {
    }

    public boolean onScroll(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1) {
        // While the panel is shown, or during an upward drag below 80% of the height, the panel
        // follows the finger and fades as it moves down.
        if ((double) motionevent1.getRawY() > 0.8D*(double) ScoreDetailFragment.screenHeight && motionevent1.getRawY() - motionevent.getRawY() < 0.0F|| ((Boolean) fragment.otherGpaLayout.getTag()).booleanValue()) {
          FrameLayout.LayoutParams layoutparams3 = (FrameLayout.LayoutParams) fragment.otherGpaLayout.getLayoutParams();
            layoutparams3.setMargins(0, (int) (motionevent1.getRawY() - motionevent.getRawY()), 0, 0);
            fragment.otherGpaLayout.setAlpha(1.0F - (motionevent1.getRawY() - motionevent.getRawY()) / (float) ScoreDetailFragment.screenHeight);
            fragment.otherGpaLayout.setLayoutParams(layoutparams3);
        } else
            if (!((Boolean) fragment.otherGpaLayout.getTag()).booleanValue() && (double) motionevent1.getRawY() < 0.80000000000000004 * (double)ScoreDetailFragment.screenHeight) {
            Log.e("Alpha", (new StringBuilder()).append("the alpha is: ").append((motionevent.getRawY() - motionevent1.getRawY()) / (float)ScoreDetailFragment.screenHeight).toString());
                fragment.otherGpaLayout.setVisibility(0);
                FrameLayout.LayoutParams layoutparams = (FrameLayout.LayoutParams) fragment.otherGpaLayout.getLayoutParams();
                layoutparams.setMargins(0, ScoreDetailFragment.screenHeight - (int) (motionevent.getRawY() - motionevent1.getRawY()), 0, 0);
                fragment.otherGpaLayout.setAlpha((motionevent.getRawY() - motionevent1.getRawY()) / (float) ScoreDetailFragment.screenHeight + 0.2F);
                fragment.listLayout.setAlpha(1.0F - ((motionevent.getRawY() - motionevent1.getRawY()) / (float) ScoreDetailFragment.screenHeight + 0.2F));
                fragment.otherGpaLayout.setLayoutParams(layoutparams);
            }
        return true;
    }

    public void onShowPress(MotionEvent motionevent) {
    }

    public boolean onSingleTapUp(MotionEvent motionevent) {
        return true;
    }
}
