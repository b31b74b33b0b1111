/*
 * Shows a student's rank figures and one animated CreditsProgress bar per credit category.
 * onResume reads cached items through CreditsLoader, or fetches them with CreditsUpdater when
 * there are none. The fetch reports back through updateSuccess or updateFail, which move their
 * view work onto the UI thread. showRankSummary fills in the rank text, hides the scroll view's
 * clipped background, and starts CreditsPushThread. That thread posts one MESSAGE_ADD_ITEM per
 * item through ActivityHandler, so the bars are added one by one. The refresh button's state also
 * acts as a gate: while it is disabled, queued add messages are dropped.
 */
package com.torberia.grades.statistics;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.torberia.bus.main.R;
import com.torberia.countdown.BaseActivity;
import com.torberia.countdown.util.AnimationFactory;

import java.lang.ref.WeakReference;
import java.util.List;

public class GradesStatisticsActivity extends BaseActivity
		implements CreditsUpdater.CreditsUpdateListener
{

	private ScrollView scrollView;
	private LinearLayout progressContainer;
	private ClipDrawable backgroundClip;
	private RotationRefreshButton refreshButton;
	private static final int MESSAGE_ADD_ITEM = 0x2;

	/**
	 * Bar colours are picked in turn by position, and the ninth bar starts again with the first
	 * colour.
	 */
	private static final int[] CHART_COLORS = new int[]{
			Color.parseColor("#26C9D5"),
			Color.parseColor("#3F52B4"),
			Color.parseColor("#5F7E8B"),
			Color.parseColor("#FF7242"),
			Color.parseColor("#FEEC3B"),
			Color.parseColor("#750FBC"),
			Color.parseColor("#08D47B"),
			Color.parseColor("#3BD8FF")
	};

	private TextView classRankView, majorRankView, yearProgressView, entryProgressView;
	private List<CreditItem> creditItems;
	/**
	 * Created during construction on the main thread, so it handles messages on the main looper
	 * even though they are sent from CreditsPushThread.
	 */
	private ActivityHandler handler = new ActivityHandler(this);
	private Thread pushThread;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grades_statistics);
		setSupportActionBar((Toolbar) findViewById(R.id.toolBar));
		findViewById(R.id.grades_back_home).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		bindViews();
		// The layout must give the scroll view a ClipDrawable background, or this cast throws.
		// Level 10000 shows the whole drawable.
		backgroundClip = (ClipDrawable) scrollView.getBackground();
		backgroundClip.setLevel(10000);

	}

	private void resetProgressView()
	{
		// Reveals the background from level 0 to 10000 over 700 ms while the old bars are cleared.
		// showRankSummary later runs the reverse.
		ValueAnimator animator = ValueAnimator.ofInt(0, 10000);
		animator.setDuration(700);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				backgroundClip.setLevel((Integer) animation.getAnimatedValue());
			}
		});
		animator.start();
		progressContainer.setAnimation(AnimationFactory.createExitAnimation());
		progressContainer.removeAllViews();
	}

	private void bindViews()
	{
		progressContainer = (LinearLayout) findViewById(R.id.grades_credits_progrss_container);
		scrollView = (ScrollView) findViewById(R.id.grades_credits_scroll_view);
		classRankView = (TextView) findViewById(R.id.grades_credits_bjpm);
		majorRankView = (TextView) findViewById(R.id.grades_credits_zypm);
		yearProgressView = (TextView) findViewById(R.id.grades_credits_xnjd);
		entryProgressView = (TextView) findViewById(R.id.grades_credits_rxjd);
		refreshButton = new RotationRefreshButton(this);
	}

	private LinearLayout createItemView(CreditItem item)
	{
		LinearLayout itemView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_grades_statistics_progress_item, null);
		((TextView) itemView.findViewById(R.id.credits_name)).setText(item.getName());
		CreditsProgress progress = (CreditsProgress) itemView.findViewById(R.id.credits_progress);
		// Bars are added one at a time, so the child count equals this item's index when choosing
		// its colour.
		progress.setProgressColor(GradesStatisticsActivity.CHART_COLORS[progressContainer.getChildCount() % GradesStatisticsActivity.CHART_COLORS.length]);
		progress.setCredit(item.getCurrentCredit(), item.getTotalCredit());
		return itemView;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_grades_statistics, menu);
		final MenuItem refreshItem = MenuItemCompat
				.setActionView(menu.findItem(R.id.action_update_credits), refreshButton);

		refreshButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Routes the action view's clicks into the same branch as choosing the menu item,
				// so both start a refresh.
				onOptionsItemSelected(refreshItem);
			}
		});
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result;
		switch (item.getItemId())
		{
			case R.id.action_update_credits:
				scrollView.smoothScrollTo(0, 0);
				resetProgressView();
				// Disabling the button makes addCreditItem ignore any add messages still queued
				// from an earlier push.
				refreshButton.setEnable(false);
				CreditsUpdater.update(this, this);
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		CreditsLoader loader = new CreditsLoader(this);
		creditItems = loader.loadCreditItems();
		// A null list means nothing is cached, so the items are fetched instead of drawn.
		if (creditItems == null)
		{
			refreshButton.setEnable(false);
			CreditsUpdater.update(this, this);
		} else if (progressContainer.getChildCount() != creditItems.size())
		{
			showRankSummary(loader.loadRankSummary());
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (pushThread != null)
		{
			// Interrupting wakes the thread from sleep and ends its loop. Messages it already
			// posted are still handled.
			pushThread.interrupt();
		}
	}

	private void showRankSummary(RankSummary rankSummary)
	{
		progressContainer.removeAllViews();
		updateRankText(rankSummary);
		// Starts from the fully shown background and clips it down to 0 after a 500 ms delay.
		backgroundClip.setLevel(10000);
		ValueAnimator animator = ValueAnimator.ofInt(10000, 0);
		animator.setDuration(700);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				backgroundClip.setLevel((Integer) animation.getAnimatedValue());
			}
		});
		animator.setStartDelay(500);
		animator.start();
		if (pushThread != null)
		{
			pushThread.interrupt();
		}
		handler.removeMessages(MESSAGE_ADD_ITEM);
		if (creditItems != null)
		{
			// The thread only knows the item count; each message carries an index, and the item is
			// looked up when the message is handled.
			pushThread = new CreditsPushThread(this, handler, creditItems.size());
			pushThread.start();
		}
	}

	private void updateRankText(RankSummary rankSummary)
	{
		Log.e("updateRank", rankSummary == null ? "null" : rankSummary.toString());
		if (rankSummary != null)
		{
			classRankView.setText(rankSummary.getClassRank());
			majorRankView.setText(rankSummary.getMajorRank());
			yearProgressView.setText(rankSummary.getYearProgress());
			entryProgressView.setText(rankSummary.getEntryProgress());
		}
	}

	private void addCreditItem(int index)
	{
		if (!refreshButton.getEnable() || creditItems == null)
		{
			return;
		}
		// The modulo keeps the index in range if creditItems was replaced by a shorter list while
		// messages were queued.
		LinearLayout itemView = createItemView(creditItems.get(index % creditItems.size()));
		itemView.setAnimation(AnimationFactory.createEnterAnimation());
		progressContainer.addView(itemView);
	}

	@Override
	public void updateSuccess(@Nullable final RankSummary rankSummary,
	                          @NonNull List<CreditItem> items)
	{
		if (!isFinishing())
		{
			// Assigned on the calling thread before the UI work is posted, so the push started by
			// showRankSummary sees the new list.
			this.creditItems = items;
			runOnUiThread(new Runnable()
			                               {
				                               @Override
				                               public void run()
				                               {
					                               // The button is enabled before the push starts,
					                               // because addCreditItem drops every message while
					                               // the button is disabled.
					                               GradesStatisticsActivity.this.refreshButton.setEnable(true);
					                               GradesStatisticsActivity.this.showRankSummary(rankSummary);
				                               }
			                               }
			);
		}
	}

	@Override
	public void updateFail(int errCode, final String msg)
	{
		if (!isFinishing())
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(GradesStatisticsActivity.this.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					GradesStatisticsActivity.this.refreshButton.setEnable(true);
					// A failed fetch leaves nothing to show, so the screen closes after the toast.
					GradesStatisticsActivity.this.finish();
				}
			});
		}
	}

	static class ActivityHandler extends Handler
	{

		/**
		 * A weak reference lets a finished activity be released while messages are still queued.
		 * The checks below drop such messages.
		 */
		WeakReference<GradesStatisticsActivity> activityRef;

		public ActivityHandler(GradesStatisticsActivity activity)
		{
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			if (activityRef != null)
			{
				GradesStatisticsActivity activity = activityRef.get();
				if (activity != null && !activity.isFinishing())
				{
					switch (msg.what)
					{
						case MESSAGE_ADD_ITEM:
							activity.addCreditItem((Integer) msg.obj);
							break;
						default:
							break;
					}
				}
			}
		}
	}

	static class CreditsPushThread extends Thread
	{
		Context context;
		Handler handler;
		int count;

		public CreditsPushThread(Context context, Handler handler, int count)
		{
			this.context = context;
			this.handler = handler;
			this.count = count;
		}

		@Override
		public void run()
		{
			try
			{
				// Waits 1 s, roughly while the 500 ms delay and 700 ms background animation of
				// showRankSummary play out, then posts one index every 200 ms.
				Thread.sleep(1000);
				for (int i = 0; i < count; i++)
				{
					Thread.sleep(200);
					sendMessage(MESSAGE_ADD_ITEM, i);
				}
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}

		private void sendMessage(int key, Object obj)
		{
			Message mesg = handler.obtainMessage();
			mesg.what = key;
			mesg.obj = obj;
			handler.sendMessage(mesg);
		}
	}
}
