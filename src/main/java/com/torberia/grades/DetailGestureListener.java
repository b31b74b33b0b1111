/*
 * Turns vertical drags and flings on the grade detail screen into moving, showing or hiding the
 * fragment's summary panel (otherGpaLayout) over the course list. All state lives in the fragment:
 * the panel's Boolean tag records whether it is shown, and the static screenHeight, set in the
 * fragment's onCreate, scales every threshold. onScroll moves and fades the panel with the finger,
 * and onFling then either hides it with an animation or builds a DetailPopulator to fill and show
 * it. onDown returns true, and GpaTouchListener passes that back on ACTION_DOWN, so the panel
 * keeps getting the rest of the gesture.
 */
package com.torberia.grades;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.torberia.bus.main.R;

/*
custom class for gesture detector
 */
class DetailGestureListener implements GestureDetector.OnGestureListener {
    private final ScoreDetailFragment fragment;

    DetailGestureListener(ScoreDetailFragment fragment) {
        super();
        this.fragment = fragment;
    }

    public boolean onDown(MotionEvent e) {
        return true;
    }

    /**
     * Both margins are reset first, so any offset left by onScroll is undone whatever the fling
     * decides.
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      FrameLayout.LayoutParams gpaParams=(FrameLayout.LayoutParams)fragment.otherGpaLayout.getLayoutParams();
        gpaParams.setMargins(0, 0, 0, 0);
        fragment.otherGpaLayout.setLayoutParams(gpaParams);
        android.widget.LinearLayout.LayoutParams listParams = (android.widget.LinearLayout.LayoutParams) fragment.listLayout.getLayoutParams();
        listParams.setMargins(0, 0, 0, 0);
        fragment.listLayout.setLayoutParams(listParams);
        Log.e("onFling", (new StringBuilder()).append(e2.getRawY()).toString());
        // Flings slower than 100 pixels per second vertically stop here, after the reset, with no
        // show or hide.
        if (Math.abs(velocityY) < 100F) {
            return true;
        }
        // With screenHeight 1000, a downward fling that starts above y=400 and travels more than
        // 200 px hides the panel. An upward fling that starts below y=800 and travels more than
        // 200 px shows it.
        if ((double) (e2.getRawY() - e1.getRawY()) > 200D && (double) e1.getRawY() < 0.4D * (double) ScoreDetailFragment.screenHeight) {
            Log.i("ddd", "xiahua");
            // initViews sets this tag to false before any listener is attached, so the cast always
            // finds a Boolean.
            boolean flag = ((Boolean) fragment.otherGpaLayout.getTag()).booleanValue();
            if (flag) {
                fragment.listLayout.setAlpha(1.0F);
                fragment.otherGpaLayout.setVisibility(View.GONE);
                fragment.otherGpaLayout.setAnimation(AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.scoredetail_out));
                fragment.otherGpaLayout.setTag(Boolean.valueOf(false));
            }
        } else if ((double) (e1.getRawY() - e2.getRawY()) > 200D && (double) e1.getRawY() > 0.8D * (double) ScoreDetailFragment.screenHeight) {
            fragment.otherGpaLayout.setAlpha(1.0F);
            // A new populator is made on every upward fling; populate sets the tag to true once
            // the panel is filled.
            fragment.detailPopulator = fragment.new DetailPopulator();
            fragment.detailPopulator.populate();
        }
        return true;
    }

    public void onLongPress(MotionEvent e) {
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // The first branch runs when the panel is shown, or when the finger is in the bottom fifth
        // and above its start point. The top margin follows the drag distance, so with a shown
        // panel and screenHeight 1000, a 300 px drag down gives margin 300 and alpha 0.7.
        if ((double) e2.getRawY() > 0.8D*(double) ScoreDetailFragment.screenHeight && e2.getRawY() - e1.getRawY() < 0.0F|| ((Boolean) fragment.otherGpaLayout.getTag()).booleanValue()) {
          FrameLayout.LayoutParams gpaParams = (FrameLayout.LayoutParams) fragment.otherGpaLayout.getLayoutParams();
            gpaParams.setMargins(0, (int) (e2.getRawY() - e1.getRawY()), 0, 0);
            fragment.otherGpaLayout.setAlpha(1.0F - (e2.getRawY() - e1.getRawY()) / (float) ScoreDetailFragment.screenHeight);
            fragment.otherGpaLayout.setLayoutParams(gpaParams);
        } else
            if (!((Boolean) fragment.otherGpaLayout.getTag()).booleanValue() && (double) e2.getRawY() < 0.8D * (double)ScoreDetailFragment.screenHeight) {
            Log.e("Alpha", (new StringBuilder()).append("the alpha is: ").append((e1.getRawY() - e2.getRawY()) / (float)ScoreDetailFragment.screenHeight).toString());
                fragment.otherGpaLayout.setVisibility(View.VISIBLE);
                FrameLayout.LayoutParams gpaParams = (FrameLayout.LayoutParams) fragment.otherGpaLayout.getLayoutParams();
                gpaParams.setMargins(0, ScoreDetailFragment.screenHeight - (int) (e1.getRawY() - e2.getRawY()), 0, 0);
                fragment.otherGpaLayout.setAlpha((e1.getRawY() - e2.getRawY()) / (float) ScoreDetailFragment.screenHeight + 0.2F);
                fragment.listLayout.setAlpha(1.0F - ((e1.getRawY() - e2.getRawY()) / (float) ScoreDetailFragment.screenHeight + 0.2F));
                fragment.otherGpaLayout.setLayoutParams(gpaParams);
            }
        return true;
    }

    public void onShowPress(MotionEvent e) {
    }

    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }
}
